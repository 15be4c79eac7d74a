/*
 * Process-wide singleton holding the app's shared state: the Context given to init, the chosen
 * locale, the Bluetooth managers, the fragrance name list, the permission listeners and one
 * reusable toast. init must run first, because most methods read mContext and init also loads
 * preferences, language, the crash handler, the local broadcast manager and Bluetooth, in that
 * order. Activities built on BaseSupportActivity call addOpenedActivity and removeOpenedActivity.
 * When the count goes from zero to one, the language is refreshed and the fragrance names are
 * fetched over HTTP in the background. A successful fetch is saved to preferences and announced by
 * local broadcast. An uncaught exception is written to a timestamped file under internal storage
 * and shown in an error activity, then handed to the handler that was installed before.
 */
package com.bramenex;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quaronia.xiangfeng.ErrorMessageActivity;
import com.bramenex.data.FragranceNameDatas;
import com.bramenex.data.FragranceNameItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.resource.BuildInfo;
import app.resource.Id;
import app.resource.Layout2;
import app.resource.Str;

import client.BleClient;

import app.ble.BleManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.PermissionResultListener;
import app.util.SlowBtHelper;

import device.protocol.DeviceState;

import text.StringUtils;
import logging.Logger;

public class AppContext implements Serializable, Cloneable{
    /**
     * Shared instance, created lazily by getInstance; it is public, so it can also be assigned
     * directly.
     */
    public static AppContext instance;
    /**
     * Excluded from serialization; the no-argument Handler binds to the Looper of the thread that
     * constructs this object.
     */
    public transient Handler handler = new Handler();
    public boolean mIsLackOfPermission = false;
    public String mDeviceMac = null;
    public boolean mNeedAutoReconnect = true;
    public long mTimeEnableAutoReconnect = 0L;

    /**
     * Returns Build.VERSION.SDK_INT, or 0 if reading it throws, so callers can treat 0 as unknown.
     */
    public static int getSdkVersionNumber()     // old api compatible, exception proof.
    {
        int sdkVersion = 0;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception e)	{
        }
        return sdkVersion;
    }

    /**
     * Set by initLanguage from isLanguage("zh_CN").
     */
    public boolean mIsLanguageChinese = false;
    /**
     * Each resumed BaseSupportActivity writes its getWindowId here, so this holds the id of the
     * most recently resumed one.
     */
    public int mCurrentActivateWindowId = 0;
    /**
     * Cached by initLanguage; updateLocale does nothing while this is still null.
     */
    Locale mLocale;
    /**
     * Counts activities created but not yet destroyed. Only the step from 0 to 1 starts
     * initOnFirstActivityOpened, so closing every activity and opening one again starts it again.
     */
    int mOpenedActivityCount = 0;

    public LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Loaded from preferences in init and replaced by the online list when a fetch succeeds; the
     * replacement happens on the OkHttp callback thread.
     */
    public List<FragranceNameItem> mFragranceNameList;
    public List<PermissionResultListener> mPermissionResultListeners = new ArrayList<>();
    /**
     * Holds the toast currently shown, so the next toast can cancel it first.
     */
    private Toast mToast;
    public DeviceState mDeviceInfo;
    public BleManager mMyBleManager;
    public SlowBtHelper mSlowBtHelper;

    /**
     * Set only by init; getString, getDrawable, toast and the storage paths all need it.
     * initBluetoothManager casts it to Application, so init must receive the Application.
     */
    private Context mContext;

    public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public AppContext() {
        Logger.debug("AppContext", "constructor");
    }

    /**
     * Maps the stored language setting to a Locale: "auto" gives the device default, "zh_CN" gives
     * simplified Chinese, and "en_EN" gives English. Any other value becomes a bare language code
     * with no country; for example, "fr" gives new Locale("fr", "").
     */
    public final Locale parseLocale(String language) {
        if (StringUtils.isEqual(language, "auto")) {
            return Locale.getDefault();
        } else if (StringUtils.isEqual(language, "zh_CN")) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (StringUtils.isEqual(language, "en_EN")) {
            return Locale.ENGLISH;
        } else {
            return new Locale(language, "");
        }
    }

    public void addOpenedActivity() {
        ++mOpenedActivityCount;
        Logger.debug("AppContext", "addOpenedActivity mOpenedActivityCount=" + mOpenedActivityCount);
        if (mOpenedActivityCount == 1) {
            this.initOnFirstActivityOpened();
        }
    }

    /**
     * On API 24 and later, returns a context whose configuration carries the chosen locale. Older
     * versions get the context unchanged and rely on updateLocale instead.
     */
    public Context attachBaseContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context);
        } else {
            return context;
        }
    }

    /**
     * Reads the "Language" preference on every call (default "auto"), so a changed setting takes
     * effect at the next call; AppPreferences must already be initialised.
     */
    public final Locale getCurrentLocale() {
        Logger.debug("AppContext", "default locale=" + Locale.getDefault());
        String language = AppPreferences.getInstance().getLanguage();
        Logger.debug("AppContext", "current language=" + language);
        return parseLocale(language);
    }

    /**
     * Sets both the single locale and a one-element LocaleList so that resources resolve in the
     * chosen language. LocaleList needs API 24, which is why attachBaseContext checks the version
     * first.
     */
    public final Context createLocaleContext(Context context) {
        Resources resources = context.getResources();
        Locale locale = getCurrentLocale();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }

    /**
     * True only when BleManager reports STATE_CONNECTED; mMyBleManager exists only after init.
     */
    public boolean canSendBtMsg() {
        return mMyBleManager.getConnectState() == BluetoothGatt.STATE_CONNECTED;
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Called from removeOpenedActivity once the open-activity count falls to zero or below.
     */
    public void deinitOnLastActivityDestroyed() {

    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Builds the path as the internal files directory, then "/", then the localized crash_record
     * string. It creates the directory when it is missing and returns the path either way.
     */
    public String getCrashRecordDirectory() {
        String filePath = getStorageDirectory() + "/" + getString(Str.crash_record);
        File fileDir = new File(filePath);
        try {
            if (!fileDir.exists()) {
                fileDir.mkdirs();
                return filePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    public Drawable getDrawable(int id) {
        return mContext.getResources().getDrawable(id);
    }

    /**
     * Reads the locale the resources actually use: the first entry of the locale list on API 24
     * and later, otherwise the older single locale field. getCurrentLocale, by contrast, reads the
     * preference.
     */
    public Locale getLocale() {
        Locale result;
        Context context = getContext();
        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = conf.getLocales().get(0);
        } else {
            result = conf.locale;
        }
        return result;
    }

    /**
     * Absolute path of the app-private files directory, which is created if missing.
     */
    public String getStorageDirectory() {
        String filePath = mContext.getFilesDir().getAbsolutePath();
        File fileDir = new File(filePath);
        try {
            if (!fileDir.exists()) {
                fileDir.mkdirs();
                return filePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    public String getString(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * The order matters. Preferences must be ready before initLanguage reads "Language". The
     * broadcast manager must exist before any fetch callback sends on it. The fragrance list is
     * loaded last, from the now-initialised preferences.
     */
    public void init(Context context) {
        this.mContext = context;
        Logger.debug("AppContext", "init");

        AppPreferences.getInstance().init(context);
        this.initLanguage();

        setDefaultUncaughtExceptionHandler();
        this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.mContext);

        this.initBluetoothManager();

        mSlowBtHelper = new SlowBtHelper();
        mDeviceInfo = new DeviceState();
        mFragranceNameList = AppPreferences.getInstance().getFragranceNameList();
    }

    /**
     * Configures the shared BleClient with chained setters before its init, then creates the app's
     * own BleManager on the same context.
     */
    private void initBluetoothManager() {
        BleClient.getInstance()
                .setDebug(true)
                .setReconnectPolicy(1, 3000L)
                .setMaxPacketCount(20)
                .setConnectTimeout(15000L)
                .setOperateTimeout(7000);
        BleClient.getInstance().init((Application) this.mContext);
        mMyBleManager = new BleManager(this.mContext);
    }

    /**
     * Caches the preferred locale, pushes it into the context's resources, then records whether
     * the preference resolves to Chinese.
     */
    public void initLanguage() {
        mLocale = this.getCurrentLocale();
        this.updateLocale(this.getContext());
        mIsLanguageChinese = this.isLanguage("zh_CN");
    }

    /**
     * Refreshes the language, then sends an asynchronous GET to the URL stored in preferences. On
     * failure it only logs, so the cached list stays as loaded in init.
     */
    public void initOnFirstActivityOpened() {
        this.initLanguage();
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(AppPreferences.getInstance().getFragranceNameUrl()).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.debug("AppContext", "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a string before parsing; a body Gson cannot parse
                // throws inside the try below and leaves the cached list untouched.
                String responseString = response.body().string();
                Logger.debug("AppContext", "onResponse: " + responseString);
                Gson gson = new Gson();
                try {
                    FragranceNameDatas datas = gson.fromJson(responseString, FragranceNameDatas.class);
                    // The list is accepted only when the reply has code 0 and a non-null data
                    // list. It is then persisted, cached, and announced by local broadcast so that
                    // screens can refresh.
                    if (datas != null && datas.code == 0 && datas.data != null) {
                        for (FragranceNameItem fragranceNameItem : datas.data) {
                            Logger.debug("AppContext", fragranceNameItem.toString());
                        }
                        AppPreferences.getInstance().saveFragranceNameList(datas.data);
                        mFragranceNameList = datas.data;
                        mLocalBroadcastManager.sendBroadcast(new Intent("com.quaronia.xiangfeng.OnlineFragranceNameGet"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Compares display-language names, so the country is ignored. For example, with the preference
     * "auto" on a device whose default is Locale.CHINA, both sides show the same Chinese display
     * language, and isLanguage("zh_CN") returns true.
     */
    public boolean isLanguage(String language) {
        Locale currentLocale = this.getCurrentLocale();
        Locale locale = parseLocale(language);
        Logger.debug("AppContext", "isLanguage Language Current=" + currentLocale.getDisplayLanguage() + ",Language Target=" + locale.getDisplayLanguage());
        return StringUtils.isEqual(currentLocale.getDisplayLanguage(), locale.getDisplayLanguage());
    }

    /**
     * Only logs the bundle; no state is restored, and a null bundle returns at once.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        Logger.debug("AppContext", "onRestoreInstanceState bundle=" + savedInstanceState);
    }

    /**
     * Only logs; nothing is written into the bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        Logger.info("AppContext", "onSaveInstanceState");
    }

    /**
     * Adding the same listener twice keeps a single entry, as judged by contains.
     */
    public void registerPermissionResultListener(PermissionResultListener receiver) {
        Logger.debug("AppContext", "registerPermissionResultListener=" + receiver);
        if (!mPermissionResultListeners.contains(receiver)) {
            mPermissionResultListeners.add(receiver);
        }
    }

    /**
     * Pairs with addOpenedActivity; a count at zero or below runs deinitOnLastActivityDestroyed.
     */
    public void removeOpenedActivity() {
        --mOpenedActivityCount;
        Logger.debug("AppContext", "removeOpenedActivity mOpenedActivityCount=" + mOpenedActivityCount);
        if (mOpenedActivityCount <= 0) {
            deinitOnLastActivityDestroyed();
        }
    }

    /**
     * Sends a system-wide broadcast through mContext, unlike the fragrance-list announcement,
     * which goes through mLocalBroadcastManager.
     */
    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    public void setCurrentActivateWindowId(int windowId) {
        this.mCurrentActivateWindowId = windowId;
    }

    /**
     * Wraps whatever default handler exists at install time. Each call wraps the current one
     * again, so calling init twice chains two reporters.
     */
    public void setDefaultUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            // Captured when this handler object is created, before it replaces the default.
            public Thread.UncaughtExceptionHandler previousHandler = Thread
                    .getDefaultUncaughtExceptionHandler();

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Logger.error("AppContext", "exception=" + e);
                e.printStackTrace();

                // The report starts with the build time; if setting or formatting it throws, that
                // header is simply left out.
                Calendar calendar = Calendar.getInstance();
                String message = "";
                try {
                    calendar.setTime(BuildInfo.buildTime);
                    // Calendar.MONTH counts from zero, hence the +1 in both formats.
                    message += "编译日期:" +
                            String.format(
                                    "%04d-%02d-%02d  %02d:%02d:%02d",
                                    calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH) + 1,
                                    calendar.get(Calendar.DATE),
                                    calendar.get(Calendar.HOUR_OF_DAY),
                                    calendar.get(Calendar.MINUTE),
                                    calendar.get(Calendar.SECOND)
                            ) +
                            "\n\n";
                } catch (Exception ex) {

                }
                // Appends one line per frame of the thrown exception itself; causes are not
                // walked.
                for (StackTraceElement element : e.getStackTrace()) {
                    message += element.toString() + "\n";
                }

                // The file name carries the current time to the second, so two crashes within the
                // same second write to the same file.
                String fileName = getCrashRecordDirectory() + "/";// 保存异常日志文件的路径

                calendar = Calendar.getInstance();    //取当前时间作为文件名
                fileName += String.format(
                        "崩溃记录-%04d年%02d月%02d日%02d时%02d分%02d秒.txt",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND)
                );

                // The stream closes automatically. A write failure is only printed, so the crash
                // screen is still launched.
                try (FileOutputStream fos = new FileOutputStream(fileName)) {    //将异常日志保存到文件中
                    fos.write(message.getBytes());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Opens the error screen with the same text that was saved to the file, before the
                // exception reaches the earlier handler.
                showCrashMessage("崩溃了", message);

                // hand the exception over to the previous handler
                previousHandler.uncaughtException(t, e);
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application context, not an
     * activity. The text travels as the "title" and "content" extras.
     */
    public void showCrashMessage(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", message);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mContext, ErrorMessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Only logs the code and the description; nothing is shown to the user.
     */
    public void showErrorMessage(String tag, int error_number, String desc) {
        Logger.error(tag, "errorCode=" + error_number + ",message=" + desc);
    }

    /**
     * Shorthand with no icon (0) and LENGTH_SHORT.
     */
    public void toast(String message) {
        this.toast(message, 0);
    }

    public void toast(String message, int iconResId) {
        this.toast(message, iconResId, Toast.LENGTH_SHORT);
    }

    /**
     * Cancels any toast still showing, then builds a new one from the custom layout, centred on
     * screen.
     */
    public void toast(String message, int iconResId, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = new Toast(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(Layout2.toast, null);
        TextView txtInfo = (TextView) layout.findViewById(Id.txt_info);
        txtInfo.setText(message);
        // Resource id 0 means no icon, so the image view is cleared.
        if (iconResId != 0)
            ((ImageView) layout.findViewById(Id.img_info)).setImageResource(iconResId);
        else
            ((ImageView) layout.findViewById(Id.img_info)).setImageDrawable(null);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(duration);
        mToast.setView(layout);
        mToast.show();
    }

    /**
     * Removes the first entry equal to the receiver; an unknown receiver is ignored.
     */
    public void unregisterPermissionResultListener(PermissionResultListener receiver) {
        Logger.debug("AppContext", "unregisterPermissionResultListener=" + receiver);
        mPermissionResultListeners.remove(receiver);
    }

    /**
     * Does nothing until initLanguage has set mLocale. After that, it writes the preferred locale,
     * re-read rather than taken from mLocale, into the older locale field and applies it to these
     * resources in place.
     */
    public void updateLocale(Context context) {
        if (mLocale == null) {
            return;
        }
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        Logger.debug("AppContext", "default locale=" + Locale.getDefault());
        conf.locale = getCurrentLocale();
        resources.updateConfiguration(conf, dm);

    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same lists, managers and handler.
     * The null branch cannot be reached because the class implements Cloneable.
     */
    @Override
    public AppContext clone() {
        try {
            return (AppContext) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}

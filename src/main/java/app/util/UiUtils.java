/*
 * Collects static UI helpers: a connection check that also tells the user when the device is not
 * connected, status bar transparency and height, and lookups that turn a fault code or fragrance
 * id into display text. The connection check and the fragrance lookup read shared state from the
 * AppContext singleton, namely its BLE manager and its online fragrance name list. Fragrance names
 * prefer an online entry in the device language and otherwise fall back to a fixed table of string
 * resources and literal names.
 */
package app.util;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bramenex.AppContext;
import com.bramenex.data.FragranceNameItem;

import text.StringUtils;
import logging.Logger;
import app.resource.Str;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import resource.ResourceIds;

/**
 * Abstract with only static members, so it is used through the class and cannot be instantiated
 * directly.
 */
public abstract class UiUtils {

    /**
     * 判断当前是否已连接到设备
     * @return true 表示未连接，false 表示已连接
     */
    public static boolean isNotConnected() {
        // Any state other than STATE_CONNECTED, such as connecting or disconnecting, counts as not
        // connected.
        AppContext appContext = AppContext.getInstance();
        // 检查蓝牙管理器的连接状态
        if (appContext.mMyBleManager.getConnectState() != BluetoothGatt.STATE_CONNECTED) {
            // The toast is a side effect of the check, so a caller that gets true need not tell
            // the user again.
            appContext.toast(appContext.getString(Str.system_not_connected));
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置状态栏为透明
     * @param activity 需要设置的 Activity
     */
    public static void setTransparentStatusBar(Activity activity) {
        int sdkVersion = Build.VERSION.SDK_INT;

        // Lollipop and later set a transparent color, which needs the translucent flag cleared and
        // system bar backgrounds drawn; KitKat can only use the translucent flag.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 及以上版本
            Window window = activity.getWindow();
            
            // 清除透明状态栏 flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            
            // 设置系统UI可见性
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN: 布局延伸到状态栏下方
            // SYSTEM_UI_FLAG_LAYOUT_STABLE: 布局稳定，不隐藏状态栏
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            
            // 添加 FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag，允许绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            
            // 设置状态栏颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
            
        } else if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            // Android 4.4 及以上版本
            Window window = activity.getWindow();
            // 设置透明状态栏 flag
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Android 4.4 以下版本不支持透明状态栏，保持默认
    }
    
    

    /**
     * 获取状态栏高度
     * @param context 上下文
     * @return 状态栏高度，取不到时为 0
     */
    public static float getStatusBarHeight(Context context) {
        float statusBarHeight = 0;

        // 通过资源标识符获取状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, leaving the height at
        // 0; getDimension gives pixels as an unrounded float.
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimension(resourceId);
        }

        return statusBarHeight;
    }
    
    /**
     * 根据故障码获取对应的多语言错误描述
     * @param context 上下文
     * @param errorFlag 故障标志码
     * @return 错误描述字符串
     */
    public static String getErrorMessage(Context context, int errorFlag) {
        switch (errorFlag) {
            // Code 0 means no fault and gives an empty string, while any unlisted code, negatives
            // included, gives the unknown error text.
            case 0:
                return "";
            case 1:
                return context.getString(ResourceIds.error_reset);
            case 2:
                return context.getString(ResourceIds.error_over_voltage);
            case 3:
                return context.getString(ResourceIds.error_under_voltage);
            case 4:
                return context.getString(ResourceIds.error_stepper_motor);
            case 5:
                return context.getString(ResourceIds.error_blower_motor);
            default:
                return context.getString(ResourceIds.error_unknown);
        }
    }

    /**
     * Returns the online name for id in the device language when one exists, otherwise a
     * built-in name. Ids outside 1 to 14 give an empty string.
     */
    public static String getFragranceName(Context context, int id) {

        AppContext appContext = AppContext.getInstance();

        //如果找到在线获取的名称，则直接拿着使用，如果没有，则翻译默认的
        List<FragranceNameItem> result = appContext.mFragranceNameList;

        String name="";

        // A null or empty online list goes straight to the built-in table below.
        if (result != null && result.size() > 0) {


            //当前设备语言代码
            String language = Locale.getDefault().getLanguage();
            // Both Chinese locales share the language "zh": traditional is told apart by its
            // script, or without one by its region.
            String script = Locale.getDefault().getScript();
            // For example zh-Hant-TW is traditional by script, zh_CN with no script is simplified,
            // and zh_HK with no script is traditional by region.
            boolean traditional = script.isEmpty() ? Locale.getDefault().getCountry().matches("TW|HK|MO") : script.equals("Hant");


            FragranceNameItem nameItem=null;

            //循环查找与 type 对应的在线名称
            Iterator<FragranceNameItem> iterator=appContext.mFragranceNameList.iterator();
            // Stops at the first item with a matching id; each miss resets nameItem to null, so a
            // full pass without a match leaves it null.
            while (iterator.hasNext()) {
                nameItem=iterator.next();
                if(nameItem.id==id){
                    break;
                }else{
                    nameItem=null;
                }
            }

            if(nameItem!=null) {

                // 根据不同的语言，拿去在线存在的名称
                if (StringUtils.isEqual(language, Locale.CHINESE.getLanguage()) && !traditional) {
                    name = nameItem.chinese;
                } else if (StringUtils.isEqual(language, Locale.TRADITIONAL_CHINESE.getLanguage())) {
                    // TRADITIONAL_CHINESE also has language zh, so this branch takes every zh
                    // locale judged traditional above.
                    name = nameItem.traditionalChinese;
                } else {
                    // Every non-Chinese language uses the English name.
                    name = nameItem.english;
                }
            }

            Logger.log("MessUtil", "getFragranceName online name="+name+",type="+id);

            // An empty name, or the literal text null, falls through to the built-in names so the
            // user still sees a name.
            if (!StringUtils.isEmpty(name) && !StringUtils.isEqual(name, "null") ) {

                return name;

            }
        }

        // Ids 1 to 7 and 13 come from string resources and follow the app language; 8 to 12 and 14
        // are fixed Chinese text in every locale.
        switch (id) {

            case 1:
                return context.getString(ResourceIds.fragrance_name_tian_yuan_yi_jing);

            case 2:
                return context.getString(ResourceIds.fragrance_name_hai_feng_qin_fu);

            case 3:
                return context.getString(ResourceIds.fragrance_name_kuang_ye_yue_fen);

            case 4:
                return context.getString(ResourceIds.fragrance_name_cheng_feng_po_lang);

            case 5:
                return context.getString(ResourceIds.fragrance_name_qing_feng_xie_hou);

            case 6:
                return context.getString(ResourceIds.fragrance_name_wu_hou_xian_qing);


            case 7:
                return context.getString(ResourceIds.fragrance_name_jing_hai_chen_feng);

            case 8:                         //0x08:#茶语 "
                return "茶语";

            case 9:                          //0x09:#绅士"
                return "绅士";

            case 10:                       //0x0A:#夜色"
                return "夜色";

            case 11:                       //0x0B:#激情之夏"
                return "激情之夏";

            case 12:                       //0x0C:#梦幻飞行"
                return "梦幻飞行";

            case 13:
                return context.getString(ResourceIds.fragrance_name_boss_zhen_xiang);

            case 14:                       //0x0E:#怡香摩卡
                return "怡香摩卡";

            // Id 0, ids above 14 and negative ids give an empty string.
            default:
                return "";
        }
    }


}

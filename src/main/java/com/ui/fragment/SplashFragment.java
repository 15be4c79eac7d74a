/*
 * Gates entry to MainActivity behind the privacy policy and the Bluetooth permissions.
 * onContentViewCreated clears the missing-permission flag, logs the build time and calls
 * showPrivacyPolicyIfNeeded. A stored agreement skips the dialog; otherwise the dialog's answer is
 * saved and passed to onPrivacyResult. Agreeing leads to a permission check and a system request
 * for anything missing. A denial the user asked not to be prompted about again opens the app
 * settings page, and permissions are checked again on return. Refusing the policy skips
 * permissions and goes straight to MainActivity, and the other branches also end there, with the
 * flag set when permissions are still lacking.
 */
package com.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.resource.BuildInfo;
import app.resource.Id;
import app.resource.Layout2;
import app.resource.Str;

import com.quaronia.xiangfeng.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import logging.Logger;

public class SplashFragment extends BaseSupportFragment {

    public boolean isPendingResume;

    public TextView titleView;
    public TextView contentView;

    public Handler handler = new Handler();

    /**
     * These request codes tell the runtime-permission callback (10) apart from the return from the
     * settings screen (11) in the two result methods below.
     */
    public int permissionRequestCode = 10;
    public int settingsRequestCode = 11;

    @Override
    public String getFragmentTag() {
        return "SplashFragment";
    }

    @Override
    public int getLayoutId() {
        return Layout2.fragment_splash;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        // Reset each time the view is created, so the flag reflects only this pass;
        // onPermissionResult(false) sets it again.
        appContext.mIsLackOfPermission = false;

        // 初始化 Views
        bindViews(contentView);

        // 获取并记录编译日期
        Calendar cal = Calendar.getInstance();
        cal.setTime(BuildInfo.buildTime);
        String buildTime = String.format(
            "编译日期:%04d年%02d月%02d日%02d时%02d分%02d秒",
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        Logger.log("SplashFragment", buildTime);

        // 显示隐私政策
        showPrivacyPolicyIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPendingResume) {
            isPendingResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This pairs with onCreate below: the app context writes into this bundle here and reads
        // from the same bundle there, and on a fresh start it receives null.
        appContext.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 请求蓝牙相关权限
     */
    public void requestBluetoothPermissions() {
        FragmentActivity activity = getActivity();
        List<String> deniedPermissions = getMissingBluetoothPermissions(activity);
        // With nothing missing, the system prompt is skipped and the flow continues as if
        // everything was granted.
        if (deniedPermissions.size() > 0) {
            requestMissingPermissions(deniedPermissions);
        } else {
            onPermissionResult(true);
        }
    }

    private void openAppSettings() {
        // 进入到应用详细信息设置界面，以便开启权限
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // The answer returns to onActivityResult under settingsRequestCode, where the result code
        // is ignored and permissions are checked again.
        startActivityForResult(intent, settingsRequestCode);
    }

    public void requestMissingPermissions(List<String> deniedPermissions) {
        String permissionArr[] = deniedPermissions.toArray(new String[0]);
        //请求权限
        requestPermissions(permissionArr, permissionRequestCode);
    }

    public void enterMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 跳转到主界面
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        // finish() removes the splash activity, so going back from MainActivity does not return
        // here.
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == settingsRequestCode) { // 从设置界面返回
            FragmentActivity activity = getActivity();
            List<String> deniedPermissions = getMissingBluetoothPermissions(activity);
            if (deniedPermissions.isEmpty()) {
                onPermissionResult(true);
            } else {
                onPermissionResult(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // The loop stops at the first denied permission for which the rationale check returns
            // false, and opens settings. A denied permission that can still be asked about does
            // not stop the loop.
            for (int i = 0; i < permissions.length; i++) {
                // 用户不再询问，进入到应用的设置界面，手动开启权限
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // The rationale check is used only from API 23 (M); below that a denial never
                    // opens settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean b = shouldShowRequestPermissionRationale(permissions[i]);
                        if (!b) {
                            // 进入应用设置界面手动开启权限
                            openAppSettings();
                            return;
                        }
                    }
                }
            }
            // Also reached when permissions is empty, because the loop is then skipped.
            onPermissionResult(true);
        }
    }

    public void onPrivacyResult(boolean bAgree) {
        if (bAgree) { // 同意
            // 申请权限
            requestBluetoothPermissions();
        } else { // 拒绝
            enterMainActivity();
        }
    }

    public void onPermissionResult(boolean granted) {
        if (granted) {
            // 如果所有的权限都授予了
            // 进入到主界面
            enterMainActivity();
        } else {
            // 提示缺少必要权限，仍进入主界面
            showToast(appContext.getString(Str.lack_of_necessary_permissions));
            Logger.log("SplashFragment", "missing necessary permission");
            appContext.mIsLackOfPermission = true;
            enterMainActivity();
        }
    }

    /**
     * 显示隐私政策
     */
    public void showPrivacyPolicyIfNeeded() {
        // 查看是否同意隐私政策
        boolean bAgree = prefs.isPrivacyPolicyRead();
        if (bAgree) { // 已同意隐私政策
            onPrivacyResult(true);
        } else {
            PrivacyPolicyDialogFragment privacyPolicyDialogFragment = new PrivacyPolicyDialogFragment();
            privacyPolicyDialogFragment.setListener(new PrivacyPolicyDialogFragment.AgreementListener() {
                @Override
                public void onAgree() {
                    // 设置已经同意隐私政策
                    prefs.setPrivacyPolicyRead(true);
                    onPrivacyResult(true);
                }

                @Override
                public void onDisagree() {
                    onPrivacyResult(false);
                }
            });
            // The dialog goes through this fragment's fragment manager, and its button callbacks
            // reach back here through the anonymous listener.
            privacyPolicyDialogFragment.showDialog(getFragmentManager());
        }
    }

    /**
     * 获取未授权的权限列表
     * <p>获取适用于蓝牙连接的相关权限</p>
     */
    public @NonNull List<String> getMissingBluetoothPermissions(Context context) {
        List<String> needPermissions = new ArrayList<>();
        // From API 31 (S), Bluetooth access is split into separate scan, advertise and connect
        // runtime permissions; earlier versions use BLUETOOTH and BLUETOOTH_ADMIN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Bluetooth permissions changed in Android 12.
            needPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            needPermissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            needPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            needPermissions.add(Manifest.permission.BLUETOOTH);
            needPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : needPermissions) {
            int check = ContextCompat.checkSelfPermission(context, permission);
            if (check != PackageManager.PERMISSION_GRANTED) deniedPermissions.add(permission);
        }
        // Returns a new list that is empty when every needed permission is held; for example, on
        // API 31 with only connect granted it holds scan and advertise.
        return deniedPermissions;
    }

    public void bindViews(View contentView) {
        titleView = contentView.findViewById(Id.txt_title);
        // The this prefix is needed because the parameter contentView hides the TextView field of
        // the same name.
        this.contentView = contentView.findViewById(Id.txt_content);
    }

}

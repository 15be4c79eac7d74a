/*
 * Main screen. On create it makes the status bar transparent, sets the main layout and shows a
 * MainFragment through the inherited fragmentSwitcher. Back presses go first to the switcher, then
 * pop fragments, and at the last fragment a second press within 2.5 seconds is needed to finish.
 * Permission results go to the topmost visible BaseSupportFragment and to every registered
 * app-level listener.
 */
package com.quaronia.xiangfeng;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bramenex.BaseSupportActivity;
import com.ui.fragment.BaseSupportFragment;
import com.ui.fragment.MainFragment;

import java.util.HashMap;
import java.util.List;

import logging.Logger;

import app.resource.Id;
import app.resource.Layout2;
import app.resource.Str;

import app.util.PermissionResultListener;
import app.util.UiUtils;

public class MainActivity extends BaseSupportActivity {
    public final String tag2 = "MainActivity";
    public Handler handler = new Handler();
    public long lastBackPressTime = 0;

    @Override
    public Object getFragmentSwitcher(int cmd, HashMap params) {
        switch (cmd) {
            // 设置根视图背景
            case 3: {
                // Throws if params has no Integer under "id", since a null fails to unbox.
                int id = (Integer) params.get("id");
                setRootBackground(id);
                return null;
            }
        }

        return super.getFragmentSwitcher(cmd, params);
    }

    @Override
    public int getWindowId() {
        return 1;
    }

    /**
     * Does nothing when the current layout has no view with Id.root.
     */
    public void setRootBackground(int id) {
        View root = findViewById(Id.root);
        if (root == null)
            return;
        root.setBackgroundResource(id);
    }

    @Override
    public void onBackPressed() {
        if (fragmentSwitcher.handleBackPressed())
            return;

        Logger.info(tag2, "mFragmentList.size()=" + fragmentSwitcher.getFragmentCount());

        // With one fragment or none left, a first press arms a 2500 ms window. A press at t=10000
        // sets lastBackPressTime to 12500, so a press at 11000 finishes, while one at 13000 only
        // re-arms the window to 15500. Because the field starts at 0, the very first press never
        // finishes.
        if (fragmentSwitcher.getFragmentCount() <= 1) {
            long now = System.currentTimeMillis();
            if (now < lastBackPressTime) {
                appContext.cancelToast();
                finish();
                return;
            }
            lastBackPressTime = now + 2500;

            showToast(appContext.getString(Str.tip_press_again_to_quit));

            return;
        }

        fragmentSwitcher.popFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.setTransparentStatusBar(this);

        setContentView(Layout2.activity_main);

        Logger.info(tag2, "onCreate savedInstanceState=" + savedInstanceState);

        MainFragment mainFragment = new MainFragment();
        fragmentSwitcher.showFragment(mainFragment);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int rawRequestCode, String[] permissions, int[] grantResults) {
        Logger.info(tag2, "onRequestPermissionsResult requestCode=" + rawRequestCode);
        // Keeps the low 16 bits of the code, so 0x10005 becomes 5. Both the raw and the masked
        // value are logged.
        int requestCode = rawRequestCode & 0xFFFF;
        Logger.info(tag2, "onRequestPermissionsResult requestCode=" + requestCode);
        List<Fragment> fragments = fragmentSwitcher.getFragmentList();
        // Walks from the end of the list and stops at the first visible BaseSupportFragment, so at
        // most one fragment gets the result.
        for (int index = fragments.size() - 1; index >= 0; index--) {
            Fragment fragment = fragments.get(index);

            if (fragment instanceof BaseSupportFragment) {
                BaseSupportFragment supportFragment = (BaseSupportFragment) fragment;
                if (supportFragment.isSupportVisible()) {
                    supportFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                }
            }
        }

        // The app-level listeners get the result whether or not a fragment did.
        for (PermissionResultListener permissionResultListener : appContext.mPermissionResultListeners) {
            if (permissionResultListener != null) {
                permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

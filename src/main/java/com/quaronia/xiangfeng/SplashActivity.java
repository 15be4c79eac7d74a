/*
 * Launch screen that sets the base layout and places a SplashFragment into Id.content. It handles
 * fragment-switcher command 3 itself by setting the root view's background, and passes all other
 * commands to the parent class.
 */
package com.quaronia.xiangfeng;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.bramenex.BaseSupportActivity;
import com.ui.fragment.SplashFragment;

import java.util.HashMap;

import app.resource.Id;
import app.resource.Layout2;

public class SplashActivity extends BaseSupportActivity {
    public final String tag3 = "SplashActivity";

    @Override
    public Object getFragmentSwitcher(int cmd, HashMap params) {
        switch (cmd) {
            // 设置根视图背景
            case 3: {
                // params must hold an Integer under "id"; a missing value fails on unboxing.
                int id = (Integer) params.get("id");
                setRootBackground(id);
                return null;
            }
        }

        return super.getFragmentSwitcher(cmd, params);
    }

    @Override
    public int getWindowId() {
        return 1000;
    }

    /**
     * Does nothing when the layout has no view with Id.root.
     */
    public void setRootBackground(int id) {
        View root = findViewById(Id.root);
        if (root == null)
            return;
        root.setBackgroundResource(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layout2.activity_base);

        SplashFragment splashFragment = new SplashFragment();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(Id.content, splashFragment);
        // Replaces whatever is in Id.content, and commitAllowingStateLoss commits even after the
        // activity's state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

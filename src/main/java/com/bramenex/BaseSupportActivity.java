/*
 * Base for the app's activities. It wraps the base context with the configured locale and takes
 * the shared AppContext and AppPreferences. It counts itself among the open activities between
 * onCreate and onDestroy, and re-applies the locale on creation and on configuration changes. On
 * resume it records its window id, and it answers fragment-switcher requests. The count kept in
 * AppContext is what starts the language refresh and the online name fetch when the first activity
 * opens.
 */
package com.bramenex;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.quaronia.library.framework.MySupportActivity;

import java.util.HashMap;

import app.resource.Id;

import logging.Logger;

import ui.BtRequest;
import ui.BtResponse;

public abstract class BaseSupportActivity extends MySupportActivity implements BtRequest {
    public final String TAG = "BaseSupportActivity";
    public AppContext appContext;
    public AppPreferences settings;
    public FragmentManager fragmentManager;
    public BtResponse fragmentSwitcher;

    @Override
    public void attachBaseContext(Context newBase) {
        // Runs before onCreate, while appContext is still null, so it goes through getInstance
        // directly.
        super.attachBaseContext(AppContext.getInstance().attachBaseContext(newBase));
    }

    public abstract int getWindowId();

    public void showToast(String message) {
        appContext.toast(message);
    }

    @Override
    public Object getFragmentSwitcher(int callerId, HashMap params) {
        switch (callerId) {
            // caller id asking for the fragment switcher
            case 10000:
                return fragmentSwitcher;
            default:
                break;
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "onConfigurationChanged=" + newConfig);
        appContext.updateLocale(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = AppContext.getInstance();
        this.settings = AppPreferences.getInstance();
        // The switcher manages fragments in the Id.content container through this activity's
        // support fragment manager.
        this.fragmentSwitcher = new BtResponse(getSupportFragmentManager(), Id.content);

        // Pairs with removeOpenedActivity in onDestroy; keeping the pair balanced keeps the
        // first-activity start-up from running at the wrong time.
        appContext.addOpenedActivity();
        this.fragmentManager = getSupportFragmentManager();
        appContext.updateLocale(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        appContext.removeOpenedActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records which window is in front each time this activity resumes.
        this.appContext.setCurrentActivateWindowId(this.getWindowId());
    }
}

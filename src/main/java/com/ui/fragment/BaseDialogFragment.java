/*
 * Base for dialogs. It turns on a dimmed background, sizes the window from a dimension resource,
 * and on creation takes the preferences and app context singletons and applies the app locale to
 * the dialog's context.
 */
package com.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaronia.library.framework.AbsDialogFragment;
import com.bramenex.AppContext;
import com.bramenex.AppPreferences;

import app.resource.Dimen;

public abstract class BaseDialogFragment extends AbsDialogFragment {
    public AppContext appContext;
    public AppPreferences prefs;

    public BaseDialogFragment() {
        setDimBackground(true);
    }

    @Override
    public int getWidth() {
        // The width is in pixels from default_dialog_width, so it follows screen density.
        return this.getResources().getDimensionPixelSize(Dimen.default_dialog_width);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the window size after rotation or another configuration change, because the
        // width resource can differ per configuration.
        applyWindowSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = AppPreferences.getInstance();
        appContext = AppContext.getInstance();
        appContext.updateLocale(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void showToast(String msg) {
        // appContext is only set in onCreate, so this must not be called before then.
        appContext.toast(msg);
    }

}

/*
 * Base for support fragments. On creation it takes the app context and preferences singletons, and
 * it logs each view creation with the fragment tag. It also gives subclasses the host activity as
 * a BtRequest, plus a BtResponse looked up through StatusRequester.
 */
package com.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaronia.library.framework.AbsSupportFragment;
import com.bramenex.AppContext;
import com.bramenex.AppPreferences;

import ui.BtRequest;
import ui.BtResponse;
import logging.Logger;
import app.util.StatusRequester;

public abstract class BaseSupportFragment extends AbsSupportFragment {
    public AppContext appContext;
    public AppPreferences prefs;

    public BtRequest getHostActivity() {
        // The cast throws ClassCastException if the host is not a BtRequest. Before the fragment
        // is attached, getActivity returns null, and so does this.
        return (BtRequest) getActivity();
    }

    public BtResponse getFragmentSwitcher() {
        return StatusRequester.requestFragmentSwitcher(getHostActivity());
    }

    public void showToast(String msg) {
        appContext.toast(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields stay null until this runs, so showToast needs onCreate to have run.
        appContext = AppContext.getInstance();
        prefs = AppPreferences.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("BaseSupportFragment", String.format("%s onCreateView", getFragmentTag()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

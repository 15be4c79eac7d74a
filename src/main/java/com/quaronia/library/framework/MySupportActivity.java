/*
 * Base activity that mirrors its lifecycle in three public flags for callers to query. destroyed
 * is cleared in onCreate and set in onDestroy, paused follows onPause and onResume, and stopped
 * follows onStart and onStop. Each flag changes after the super call, and paused and stopped start
 * true before the first resume or start.
 */
package com.quaronia.library.framework;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public abstract class MySupportActivity extends FragmentActivity {
    public final String tag = "BaseSupportActivity";
    public boolean destroyed;
    public boolean paused = true;
    public boolean stopped = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }
}

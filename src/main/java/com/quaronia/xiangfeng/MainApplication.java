/*
 * Application entry point. It sets up the shared AppContext with this application in onCreate and
 * re-initialises its language whenever the configuration changes. The memory and terminate
 * callbacks only log.
 */
package com.quaronia.xiangfeng;

import android.app.Application;
import android.content.res.Configuration;

import com.bramenex.AppContext;

import logging.Logger;

public class MainApplication extends Application {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.error("MainApplication", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Runs after super.onConfigurationChanged, so the application has already received the new
        // configuration.
        AppContext.getInstance().initLanguage();
    }

    @Override
    public void onCreate() {
        Logger.info("MainApplication", "onCreate");
        super.onCreate();
        // Application.onCreate runs before any activity is created, so AppContext is set up before
        // any screen uses it.
        AppContext.getInstance().init(this);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();

        Logger.warn("MainApplication", "onTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Logger.warn("MainApplication", "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Logger.warn("MainApplication", "onTrimMemory");
    }
}

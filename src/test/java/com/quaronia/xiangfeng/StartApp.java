/*
 * Runs outside AppTest with the Robolectric runner directly. Before launching, it stores a
 * fragrance-name address on the local machine, so the run does not depend on an outside server. It
 * then runs the main looper for one second so posted startup work and dialogs appear before the
 * windows are read. print walks each shown root depth first.
 */
package com.quaronia.xiangfeng;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.bramenex.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start as a person sees it: launches SplashActivity with the real MainApplication and prints
 * the texts of each visible window. Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppPreferences.getInstance().putString("FragranceNameUrl", "http://127.0.0.1:9/");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.isShown()) {
                System.out.println("== window " + name);
                print(root);
            }
        }
    }

    private static void print(View view) {
        // isShown is false for every child of a hidden view, so returning here skips the whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped so only visible wording is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

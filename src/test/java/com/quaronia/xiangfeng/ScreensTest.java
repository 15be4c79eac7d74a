/*
 * Covers the screens around the main one: the splash's privacy-consent dialog and its permission
 * flow, the privacy page opened from the main screen, the double press needed to quit, and the
 * crash handler that writes a record and shows it in ErrorMessageActivity. The helpers splash and
 * consentDialog open SplashActivity and return its consent dialog after checking that the dialog's
 * web view loaded POLICY. assertOpensMain checks that MainActivity is the next activity started.
 * Permission results are delivered by calling onRequestPermissionsResult directly, with an array
 * that is all granted or all denied.
 */
package com.quaronia.xiangfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.bramenex.AppContext;
import com.bramenex.AppPreferences;
import com.ui.fragment.MainFragment;
import com.ui.fragment.PrivacyPolicyDialogFragment;
import com.ui.fragment.PrivacyPolicyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.resource.Id;
import app.resource.Str;

public class ScreensTest extends AppTest {
    /**
     * The page that both the consent dialog and the privacy page are expected to load.
     */
    static final String POLICY = "https://www.privacy-host.example/PrivacyPolicy/";

    private SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the splash post its consent dialog before the caller looks for it.
        idle(10);
        return splash;
    }

    private PrivacyPolicyDialogFragment consentDialog(SplashActivity splash) {
        PrivacyPolicyDialogFragment dialog = find(splash, PrivacyPolicyDialogFragment.class);
        assertEquals(POLICY, shadowOf(dialog.webView).getLastLoadedUrl());
        return dialog;
    }

    private static void assertOpensMain(Activity activity) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeStoresConsentAsksPermissionsThenOpensMain() {
        SplashActivity splash = splash();
        consentDialog(splash).getView().findViewById(Id.btn_agree).performClick();
        idle(10);
        // Agreeing stores the consent under HasReadPrivacyPolicy2 and is followed by a permission
        // request, which is then answered with every permission granted.
        assertTrue(AppPreferences.getInstance().getBoolean("HasReadPrivacyPolicy2", false));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The permissions are granted before the result is delivered, as for a user who accepted
        // each one.
        grantPermissions();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertOpensMain(splash);
    }

    @Test
    public void disagreeOpensMainAtOnce() {
        SplashActivity splash = splash();
        consentDialog(splash).getView().findViewById(Id.btn_disagree).performClick();
        assertOpensMain(splash);
        // Disagreeing skips the permission request and leaves the consent unset.
        assertFalse(AppPreferences.getInstance().isPrivacyPolicyRead());
    }

    /** Consent stored; the user refuses every permission the splash asks for. */
    private SplashActivity splashWithEveryPermissionRefused(boolean mayBeAskedAgain) {
        AppPreferences.getInstance().setPrivacyPolicyRead(true);
        SplashActivity splash = splash();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // A false rationale flag is how Android reports a refusal the user has asked not to be
        // repeated; true means the app may ask again.
        for (String permission : request.requestedPermissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, mayBeAskedAgain);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        return splash;
    }

    @Test
    public void refusedPermissionLeadsToSettingsAndBackStillMissingToMain() {
        // A refusal that cannot be asked again sends the user to the app's details settings page.
        SplashActivity splash = splashWithEveryPermissionRefused(false);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Coming back from settings with the permissions still missing shows a toast, sets
        // mIsLackOfPermission and continues to main anyway.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(string(Str.lack_of_necessary_permissions), latestToast());
        assertTrue(AppContext.getInstance().mIsLackOfPermission);
        assertOpensMain(splash);
    }

    @Test
    public void aRefusalThatMayBeAskedAgainOpensMainWithoutSettings() {
        // When the user may be asked again, main opens directly with no settings page in between.
        assertOpensMain(splashWithEveryPermissionRefused(true));
    }

    @Test
    public void privacyPageOverTheMainScreenAndBackThroughItsHistory() throws InterruptedException {
        MainActivity a = startMain();
        MainFragment main = mainFragment(a);
        main.getView().findViewById(Id.txt_privacy_policy).performClick();
        idle(10);
        PrivacyPolicyFragment page = find(a, PrivacyPolicyFragment.class);
        WebView web = page.webView;
        assertEquals(POLICY, shadowOf(web).getLastLoadedUrl());
        assertTrue(main.isHidden());
        // While the web view can go back, Back steps through its history instead of closing the
        // page.
        shadowOf(web).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Once there is no history left, Back removes the page and unhides the same MainFragment
        // view, leaving a single fragment.
        shadowOf(web).setCanGoBack(false);
        a.onBackPressed();
        idle(10);
        assertFalse(page.isAdded());
        assertFalse(main.isHidden());
        assertSame(main.getView(), mainFragment(a).getView());
        assertEquals(1, a.fragmentSwitcher.getFragmentCount());

        // The first Back on the main screen only shows the quit tip.
        a.onBackPressed();
        assertEquals(string(Str.tip_press_again_to_quit), latestToast());
        // After 2.6 s of real time the earlier press no longer counts, so the next Back only
        // starts a new window and the one after it finishes the activity.
        Thread.sleep(2600);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void crashIsRecordedAndShown() throws Exception {
        final Throwable[] handed = new Throwable[1];
        // The current default handler is saved and restored in finally, so other tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler takes the place of the previous handler; the app's handler installed
        // next must pass the throwable on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handed[0] = e;
            }
        });
        try {
            AppContext.getInstance().setDefaultUncaughtExceptionHandler();
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, handed[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Exactly one record is written under crash_record; it starts with the build-date label
        // and contains this test's stack frame.
        File[] records = new File(app.getFilesDir(), "crash_record").listFiles();
        assertEquals(1, records.length);
        String record = new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(record.startsWith("编译日期:"));
        assertTrue(record.contains("ScreensTest.crashIsRecordedAndShown"));

        // The crash also starts ErrorMessageActivity; built from that intent, it shows the crash
        // title and the record's full text.
        Intent shown = shadowOf(app).getNextStartedActivity();
        ErrorMessageActivity error = Robolectric.buildActivity(ErrorMessageActivity.class, shown).setup().get();
        idle(10);
        assertEquals("崩溃了", text(error.findViewById(Id.content), Id.txt_title));
        assertEquals(record, text(error.findViewById(Id.content), Id.txt_content));
    }
}

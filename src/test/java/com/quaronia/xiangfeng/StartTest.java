/*
 * Checks the normal start: with consent stored and permissions granted, the splash finishes and
 * starts MainActivity. The activity is then built from that same intent and shows the disconnected
 * Bluetooth tip in its name field. The BLE manager must already exist on the shared AppContext
 * before any activity starts.
 */
package com.quaronia.xiangfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bramenex.AppContext;
import com.bramenex.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.resource.Id;
import app.resource.Str;

public class StartTest extends AppTest {

    @Test
    public void splashWithConsentAndPermissionsOpensTheMainScreen() {
        assertNotNull(AppContext.getInstance().mMyBleManager);
        AppPreferences.getInstance().setPrivacyPolicyRead(true);
        grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(10);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(10);
        assertEquals(string(Str.tip_bt_disconnected), text(mainFragment(main).getView(), Id.txt_name));
    }
}

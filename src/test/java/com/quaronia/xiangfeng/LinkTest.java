/*
 * Tests linking from the device-list dialog and keeping the link up. The cases cover which scanned
 * devices are listed, which device a tap connects to, the status texts, the busy refusal, the
 * screen after a drop, reconnecting to the saved address, the Bluetooth-off hint, and the consent
 * and permission steps before a scan. openList opens the list from the main screen's Bluetooth
 * button, and tap clicks a row by its adapter position.
 */
package com.quaronia.xiangfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramenex.AppPreferences;
import com.ui.fragment.DeviceListDialogFragment;
import com.ui.fragment.InfoDialogFragment;
import com.ui.fragment.PrivacyPolicyDialogFragment;
import com.ui.view.MyImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import app.resource.Id;
import app.resource.Str;

public class LinkTest extends AppTest {

    private DeviceListDialogFragment openList(MainActivity a) {
        mainFragment(a).getView().findViewById(Id.btn_bt_status).performClick();
        idle(10);
        return find(a, DeviceListDialogFragment.class);
    }

    private void tap(DeviceListDialogFragment list, int position) {
        RecyclerView rv = list.recyclerView;
        // Measuring and laying out at a fixed 600 by 800 makes the RecyclerView bind its rows;
        // without a layout, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 800);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private MyImageButton btButton(MainActivity a) {
        return mainFragment(a).btBtStatusButton;
    }

    @Test
    public void scanListsDiffusersOnlyAndTheTappedOneGetsLinked() {
        Diffuser d = new Diffuser();
        // Five adverts: the default diffuser twice and three other names.
        Diffuser[] around = {d, new Diffuser("AA:BB:CC:DD:EE:02", "FGA"),
                new Diffuser("AA:BB:CC:DD:EE:03", "Headphones"), new Diffuser("AA:BB:CC:DD:EE:04", "FGA2"), d};
        MainActivity a = startMain();
        DeviceListDialogFragment list = openList(a);
        assertEquals(string(Str.in_searching), list.statusText.getText().toString());
        for (Diffuser each : around) {
            each.advertise();
        }
        idle(10);
        // Only two rows appear, so the repeated device is listed once and two of the other names
        // are left out; rows keep advert order.
        assertEquals(2, list.devices.size());
        assertEquals("FRAGRANCES-01", list.devices.get(0).name);
        assertEquals("AA:BB:CC:DD:EE:02", list.devices.get(1).mac);

        tap(list, 0);
        // 300 ms of looper time pass before the status shows connecting.
        idle(300);
        assertEquals(string(Str.connecting_device), list.statusText.getText().toString());
        d.accept(true);
        // Once the device answers, the dialog shows success, a toast repeats it, the address is
        // saved, the dialog closes and the Bluetooth button shows linked.
        assertEquals(string(Str.connected_device_successfully), list.statusText.getText().toString());
        assertEquals(string(Str.connected_device_successfully), latestToast());
        assertEquals(MAC, AppPreferences.getInstance().getLastConnectDevice());
        assertNull(find(a, DeviceListDialogFragment.class));
        assertTrue(btButton(a).isSelected());
        assertEquals(string(Str.tip_bt_connected), btButton(a).getName());
    }

    @Test
    public void theTappedDeviceIsLinkedThoughARefreshRebuildsTheListBeforeTheConnect() {
        Diffuser d = new Diffuser();
        Diffuser other = new Diffuser("AA:BB:CC:DD:EE:02", "FRAGRANCES-02");
        MainActivity a = startMain();
        DeviceListDialogFragment list = openList(a);
        d.advertise();
        other.advertise();
        // Row 1 is other when it is tapped. Refresh then rebuilds the list in the opposite order
        // before the connect runs.
        tap(list, 1);
        list.getView().findViewById(Id.btn_refresh).performClick();
        other.advertise();
        d.advertise();
        idle(300);
        other.accept(true);
        assertEquals(other.mac, AppPreferences.getInstance().getLastConnectDevice());
        // other is the one linked and d gets no gatt, so the connect uses the device chosen at tap
        // time, not the row now at that position.
        assertTrue(shadowOf(d.device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void scanEndsWithSearchDoneAndRefreshScansAgain() {
        Diffuser d = new Diffuser();
        DeviceListDialogFragment list = openList(startMain());
        // Ten seconds of looper time end the scan, and an advert after that adds no row.
        idle(10000);
        assertEquals(string(Str.search_done), list.statusText.getText().toString());
        d.advertise();
        assertEquals(0, list.devices.size());
        // Refresh starts a new scan that picks up the next advert, and ok closes the dialog.
        list.getView().findViewById(Id.btn_refresh).performClick();
        d.advertise();
        idle(10);
        assertEquals(1, list.devices.size());
        list.getView().findViewById(Id.btn_ok).performClick();
        idle(10);
        assertFalse(list.isAdded());
    }

    @Test
    public void deviceWithoutFfe2EndsNotConnected() {
        Diffuser d = new Diffuser();
        MainActivity a = startMain();
        DeviceListDialogFragment list = openList(a);
        d.advertise();
        tap(list, 0);
        idle(300);
        d.accept(false);
        // Without ffe2 the link fails: the dialog shows disconnected, the connect state reads 0
        // and the dialog stays open.
        assertEquals(string(Str.device_disconnected), list.statusText.getText().toString());
        assertEquals(0, a.appContext.mMyBleManager.getConnectState());
        assertNotNull(find(a, DeviceListDialogFragment.class));
    }

    @Test
    public void tapsWithinTheThrottleAreRefusedAndTheLinkedDeviceJustClosesTheList() {
        Diffuser d = new Diffuser();
        Diffuser other = new Diffuser("AA:BB:CC:DD:EE:02", "FRAGRANCES-02");
        MainActivity a = startMain();
        // d is linked through the saved address before the list opens.
        d.link();
        DeviceListDialogFragment list = openList(a);
        other.advertise();
        // The linked device is the first row even though only other advertised.
        assertEquals(MAC, list.devices.get(0).mac);
        tap(list, 1);
        tap(list, 1);
        // A second tap right after the first is refused with the busy toast.
        assertEquals(string(Str.tip_busy), latestToast());
        idle(300);
        // 300 ms after the first tap, d is no longer linked.
        assertFalse(a.appContext.mMyBleManager.isDeviceConnected(MAC));
        idle(1000);
        // The second device is linked once it answers, and the list closes.
        other.accept(true);
        assertTrue(a.appContext.mMyBleManager.isDeviceConnected(other.mac));
        assertNull(find(a, DeviceListDialogFragment.class));

        list = openList(a);
        tap(list, 0);
        idle(10);
        // Tapping the device that is already linked only closes the list, and no second gatt is
        // opened.
        assertNull(find(a, DeviceListDialogFragment.class));
        assertEquals(1, shadowOf(other.device).getBluetoothGatts().size());
    }

    @Test
    public void droppedLinkRepaintsTheMainScreenFromDefaults() {
        Diffuser d = new Diffuser();
        MainActivity a = startMain();
        d.link();
        assertTrue(btButton(a).isSelected());
        // A status frame switches power on, so the drop below has state to clear.
        d.send("7E 09 01 01 02 05 01 05 0A EF");
        assertTrue(mainFragment(a).powerButton.isSelected());
        d.drop();
        // After the drop, the Bluetooth button shows unlinked and the controls are back at their
        // defaults: power and plasma off, the bar at 0 and fragrance A selected.
        assertFalse(btButton(a).isSelected());
        assertEquals(string(Str.tip_bt_disconnected), btButton(a).getName());
        assertFalse(mainFragment(a).powerButton.isSelected());
        assertFalse(mainFragment(a).plasmaButton.isSelected());
        assertEquals(0, mainFragment(a).concentrationBar.getProgress());
        assertTrue(mainFragment(a).fragranceAButton.isSelected());
    }

    @Test
    public void savedDeviceIsReconnectedButNotWhileLinked() {
        Diffuser d = new Diffuser();
        // The address is saved before the activity starts, so the app connects on its own, and 100
        // ms later the gatt exists for accept.
        AppPreferences.getInstance().setLastConnectDevice(MAC);
        MainActivity a = startMain();
        idle(100);
        d.accept(true);
        assertTrue(a.appContext.mMyBleManager.isDeviceConnected(MAC));
        // Seven seconds while linked open no second gatt; after the drop, six seconds bring a
        // second one.
        idle(7000);
        assertEquals(1, shadowOf(d.device).getBluetoothGatts().size());
        d.drop();
        idle(6000);
        assertEquals(2, shadowOf(d.device).getBluetoothGatts().size());
    }

    @Test
    public void bluetoothOffShowsTheHintOnFirstShow() {
        // No Diffuser is built here, so nothing enables the adapter and start-up shows the
        // Bluetooth hint.
        MainActivity a = startMain();
        InfoDialogFragment hint = find(a, InfoDialogFragment.class);
        assertEquals(string(Str.tip_check_bt_on), hint.contentView.getText().toString());
    }

    @Test
    public void withoutConsentThePrivacyDialogComesFirst() {
        Diffuser d = new Diffuser();
        grantPermissions();
        // Permissions are granted but consent is not stored, so opening the list brings up the
        // privacy dialog.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
        DeviceListDialogFragment list = openList(a);
        PrivacyPolicyDialogFragment privacy = find(a, PrivacyPolicyDialogFragment.class);
        // Disagreeing starts no scan and leaves consent unset.
        privacy.getView().findViewById(Id.btn_disagree).performClick();
        idle(10);
        d.advertise();
        assertEquals(0, list.devices.size());
        assertFalse(AppPreferences.getInstance().isPrivacyPolicyRead());

        list.dismiss();
        // Reopening the list asks again; agreeing stores consent, and the scan then lists the
        // device.
        list = openList(a);
        find(a, PrivacyPolicyDialogFragment.class).getView().findViewById(Id.btn_agree).performClick();
        idle(10);
        assertTrue(AppPreferences.getInstance().isPrivacyPolicyRead());
        d.advertise();
        assertEquals(1, list.devices.size());
    }

    @Test
    public void missingPermissionIsRequestedAndItsResultStartsTheScan() {
        Diffuser d = new Diffuser();
        AppPreferences.getInstance().setPrivacyPolicyRead(true);
        // Consent is stored but no permission is granted, so opening the list requests
        // permissions.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
        DeviceListDialogFragment list = openList(a);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        int[] oneRefused = new int[request.requestedPermissions.length];
        // Only the first result is denied; the others stay 0, which is PERMISSION_GRANTED.
        oneRefused[0] = PackageManager.PERMISSION_DENIED;
        // With a rationale to show, the refusal must start no other activity.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[0], true);
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, oneRefused);
        assertNull(shadowOf(a).getNextStartedActivity());
        grantPermissions();
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Once the permissions are granted, delivering the result through the activity starts the
        // scan, which then lists the device.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        d.advertise();
        assertEquals(1, list.devices.size());
    }
}

/*
 * Base class for the Robolectric tests. Each test starts with the name fetch pointed at a local
 * port and ends by clearing the app singletons. Helpers grant permissions, advance the main
 * looper, open the main screen and find fragments, views and toasts. The inner Diffuser plays one
 * BLE device through the Bluetooth shadows: advertise feeds running scans, accept answers the
 * app's connectGatt with service ffe0 and wraps the app's GATT callback to record writes, send
 * injects notifications, and expectWrite waits for a frame. accept needs a gatt the app has
 * already opened, which link arranges through the saved address.
 */
package com.quaronia.xiangfeng;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.bramenex.AppContext;
import com.bramenex.AppPreferences;
import com.ui.fragment.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.resource.Id;
import hex.HexUtil;

/**
 * Shared test steps: the app's singletons are cleared after each test, and Diffuser plays the
 * device through Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String MAC = "AA:BB:CC:DD:EE:01";

    public final Application app = RuntimeEnvironment.getApplication();

    /** The fragrance-name fetch goes to this machine (a closed port unless a test serves it). */
    @Before
    public void localNameServer() {
        // This runs before each test body, so a test that serves names replaces the value later in
        // its own body.
        AppPreferences.getInstance().putString("FragranceNameUrl", "http://127.0.0.1:9/");
    }

    @After
    public void resetSingletons() {
        // Cleared after each test so that state held by these singletons does not carry into the
        // next test.
        AppContext.instance = null;
        AppPreferences.instance = null;
    }

    public void grantPermissions() {
        // Grants both the scan and connect permissions and both location permissions, so the app's
        // permission checks pass whichever ones it asks for.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due.
        // Background threads are not run by this, which is why some tests also sleep.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Consent stored, permissions granted, the main screen shown. */
    public MainActivity startMain() {
        // Consent and permissions are set before the activity is built, so its start-up sees them.
        // setup takes the activity through create, start and resume, and the 10 ms idle runs the
        // work it posts.
        AppPreferences.getInstance().setPrivacyPolicyRead(true);
        grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
        return activity;
    }

    public static MainFragment mainFragment(FragmentActivity activity) {
        return find(activity, MainFragment.class);
    }

    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // Returns the first top-level fragment of the type, or null when there is none, which the
        // tests use to check that a dialog has closed.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String latestToast() {
        // Reads the text of the toast's custom layout, and throws NullPointerException when no
        // toast has been shown yet.
        return text(ShadowToast.getLatestToast().getView(), Id.txt_info);
    }

    public String string(int id) {
        return app.getString(id);
    }

    /** The diffuser, played through the Bluetooth shadows. */
    public class Diffuser {
        /**
         * The adapter comes from the app's BluetoothManager, so enabling it here is seen by the
         * app.
         */
        public final BluetoothAdapter adapter =
                ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        public final BluetoothDevice device;
        public final String mac;
        /**
         * Set by accept. ffe2 stays null when accept ran without it, and send then passes a null
         * characteristic.
         */
        public BluetoothGattCharacteristic ffe1;
        public BluetoothGattCharacteristic ffe2;
        /** Every frame the diffuser received, in order; expectWrite takes them out. */
        public final List<String> writes = Collections.synchronizedList(new ArrayList<String>());
        /** A silent diffuser takes writes but never answers them. */
        public boolean silent;

        public Diffuser(String mac, String name) {
            this.mac = mac;
            // Each Diffuser enables the shared adapter, so building one also turns Bluetooth on
            // for the app.
            shadowOf(adapter).setEnabled(true);
            device = adapter.getRemoteDevice(mac);
            shadowOf(device).setName(name);
        }

        public Diffuser() {
            this(MAC, "FRAGRANCES-01");
        }

        /** Shows this device to every LE scan running now. */
        public void advertise() {
            // The callback list is copied first, so a callback that starts or stops a scan while
            // being called cannot change the list under the loop. With no scan running, nothing is
            // delivered.
            for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0L));
            }
        }

        public BluetoothGatt gatt() {
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            // Returns the newest gatt the app opened on this device, and throws
            // IndexOutOfBoundsException if the app has not called connectGatt yet.
            return gatts.get(gatts.size() - 1);
        }

        public ShadowBluetoothGatt shadowGatt() {
            return shadowOf(gatt());
        }

        /** Answers the app's connectGatt with service ffe0 (holding ffe2 only when asked). */
        public void accept(boolean withFfe2) {
            BluetoothGattService service = new BluetoothGattService(uuid("ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ffe1 = new BluetoothGattCharacteristic(uuid("ffe1"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
            service.addCharacteristic(ffe1);
            if (withFfe2) {
                ffe2 = new BluetoothGattCharacteristic(uuid("ffe2"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
                service.addCharacteristic(ffe2);
                // Notification on ffe2 is allowed before the service is published, so the app's
                // request to enable it succeeds.
                shadowGatt().allowCharacteristicNotification(ffe2);
            }
            shadowGatt().addDiscoverableService(service);
            // The app's own callback is captured before it is replaced, and each event is
            // forwarded to it.
            final BluetoothGattCallback app = shadowGatt().getGattCallback();
            shadowGatt().setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                    // Returning before recording and forwarding leaves the app waiting for a write
                    // result that never comes.
                    if (silent) {
                        return;
                    }
                    // Frames are recorded as spaced upper-case hex, the same form the tests pass
                    // to expectWrite.
                    writes.add(HexUtil.toHexString(ch.getValue(), true));
                    app.onCharacteristicWrite(g, ch, status);
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
                    app.onCharacteristicChanged(g, ch, value);
                }
            });
            // The wrapper is installed before the connection is announced, so connection,
            // discovery and writes all pass through it; the 10 ms idle runs the app's handling.
            shadowGatt().notifyConnection(mac);
            idle(10);
        }

        /** The app connects to this device by itself (auto-reconnect to the saved address). */
        public void link() {
            // Saving the address and then idling 2.1 s lets the app's reconnect open a gatt, which
            // accept needs to find.
            AppPreferences.getInstance().setLastConnectDevice(mac);
            idle(2100);
            accept(true);
        }

        public void drop() {
            shadowGatt().notifyDisconnection(mac);
            idle(10);
        }

        public void send(String hex) {
            // The bytes pass through the wrapper to the app as a notification on ffe2, as if the
            // device had sent them.
            shadowGatt().getGattCallback().onCharacteristicChanged(gatt(), ffe2, bytes(hex));
            idle(10);
        }

        /** Runs the app until the diffuser has received the frame, and takes it out; fails after 5 s. */
        public void expectWrite(String hex) throws InterruptedException {
            // Each round runs 20 ms of main looper time and sleeps 20 ms of real time for
            // background threads, so 250 rounds give about 5 s.
            for (int i = 0; i < 250 && !writes.contains(hex); i++) {
                idle(20);
                Thread.sleep(20);
            }
            // remove takes out only the first equal entry, so a repeated frame stays listed for
            // the next check. The failure message shows every frame still listed.
            assertTrue(hex + " not in " + writes, writes.remove(hex));
        }
    }

    public static UUID uuid(String shortId) {
        // Expands a 16-bit id into the Bluetooth base UUID; for example, "ffe1" gives
        // 0000ffe1-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    public static byte[] bytes(String hex) {
        // Parts must be separated by single spaces, because an empty part makes parseInt throw
        // NumberFormatException.
        String[] parts = hex.split(" ");
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // The cast keeps the low 8 bits, so "EF" parses to 239 and is stored as -17.
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return b;
    }
}

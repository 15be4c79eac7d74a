// Stand-in for the BLE library's singleton client (the library is served by no registry reachable
// here), written from the app's calls. It hands the work on to android.bluetooth: the adapter from
// BluetoothManager, its LE scanner, and one BluetoothGatt per connected device. Scan, connect and
// disconnect callbacks run on the main thread; write and notify callbacks on the reporting thread.
package client;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import callback.BleGattCallback;
import callback.BleNotifyCallback;
import callback.BleScanCallback;
import callback.BleWriteCallback;

/**
 * Keeps one shared client that drives android.bluetooth directly. A scan reports each address once
 * and stops itself after scanTimeout. A connection goes through Link, which retries on failure and
 * enters the device in links only after service discovery succeeds. Writes and notifications then
 * find their device by address and their characteristic by UUID.
 */
public class BleClient {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleClient instance;

    public boolean debug;
    public int reconnectCount;
    public long reconnectInterval;
    public int maxPacketCount = 20;
    public long connectTimeout = 10000L;
    public long operateTimeout = 5000L;
    public long scanTimeout = 10000L;

    private Context context;
    private BluetoothAdapter adapter;
    private Handler handler;
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private ScanCallback scanCallback;
    private Runnable scanEnd;

    public static synchronized BleClient getInstance() {
        if (instance == null) {
            instance = new BleClient();
        }
        return instance;
    }

    public BleClient setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public BleClient setReconnectPolicy(int count, long interval) {
        reconnectCount = count;
        reconnectInterval = interval;
        return this;
    }

    public BleClient setMaxPacketCount(int count) {
        maxPacketCount = count;
        return this;
    }

    public BleClient setConnectTimeout(long timeout) {
        connectTimeout = timeout;
        return this;
    }

    public BleClient setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void init(Application app) {
        context = app;
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        handler = new Handler(Looper.getMainLooper());
        links.clear();
        scanCallback = null;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    // ---- scan: reports each new device once, then stops after scanTimeout and reports the list

    public void scan(final BleScanCallback callback) {
        if (!isBluetoothEnabled() || scanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        final List<BleDevice> found = new ArrayList<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        String mac = result.getDevice().getAddress();
                        for (BleDevice d : found) {
                            if (d.getMac().equals(mac)) {
                                return;
                            }
                        }
                        BleDevice device = new BleDevice(result.getDevice());
                        found.add(device);
                        callback.onScanning(device);
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                onMain(scanEnd);
            }
        };
        scanEnd = new Runnable() {
            @Override
            public void run() {
                if (stopScan()) {
                    callback.onScanFinished(found);
                }
            }
        };
        scanner.startScan(scanCallback);
        callback.onScanStarted(true);
        handler.postDelayed(scanEnd, scanTimeout);
    }

    public void cancelScan() {
        stopScan();
    }

    private boolean stopScan() {
        if (scanCallback == null) {
            return false;
        }
        handler.removeCallbacks(scanEnd);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        return true;
    }

    // ---- connection

    public void connect(String mac, BleGattCallback callback) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        final Link link = new Link(new BleDevice(device), callback);
        onMain(new Runnable() {
            @Override
            public void run() {
                link.callback.onStartConnect();
                link.attempt();
            }
        });
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Link link : links.values()) {
            list.add(link.device);
        }
        return list;
    }

    public boolean isConnected(String mac) {
        return mac != null && links.containsKey(mac);
    }

    public List<BluetoothGattService> getServices(BleDevice device) {
        Link link = links.get(device.getMac());
        return link == null ? new ArrayList<BluetoothGattService>() : link.gatt.getServices();
    }

    public List<BluetoothGattCharacteristic> getCharacteristics(BluetoothGattService service) {
        return service.getCharacteristics();
    }

    public void disconnect(BleDevice device) {
        Link link = links.get(device.getMac());
        if (link != null) {
            link.close(true, BluetoothGatt.GATT_SUCCESS);
        }
    }

    public void disconnectAll() {
        for (Link link : new ArrayList<>(links.values())) {
            link.close(true, BluetoothGatt.GATT_SUCCESS);
        }
    }

    private BluetoothGattCharacteristic find(Link link, String service, String characteristic) {
        if (link == null) {
            return null;
        }
        BluetoothGattService s = link.gatt.getService(UUID.fromString(service));
        return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
    }

    public void enableNotify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        Link link = links.get(device.getMac());
        BluetoothGattCharacteristic ch = find(link, service, characteristic);
        if (ch == null || !link.gatt.setCharacteristicNotification(ch, true)) {
            callback.onNotifyFailure(new BleException("notify not possible on " + characteristic));
            return;
        }
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            link.gatt.writeDescriptor(descriptor);
        }
        link.notifyCallbacks.put(ch.getUuid(), callback);
        callback.onNotifySuccess();
    }

    /**
     * The split flag and maxPacketCount are ignored in this stub: data goes out as one
     * characteristic write, and success is reported once as packet 1 of 1. FastBle's BleManager
     * differs: with split set, it cuts the data into packets of its split size (20 bytes by
     * default) and reports each packet's current and total.
     */
    public void write(BleDevice device, String service, String characteristic, final byte[] data,
                      boolean split, final BleWriteCallback callback) {
        final Link link = links.get(device.getMac());
        BluetoothGattCharacteristic ch = find(link, service, characteristic);
        if (ch == null) {
            callback.onWriteFailure(new BleException("not connected or no characteristic " + characteristic));
            return;
        }
        synchronized (link) {
            link.writeCallback = callback;
            link.writeData = data;
            link.writeTimeout = new Runnable() {
                @Override
                public void run() {
                    link.writeDone(BluetoothGatt.GATT_FAILURE, "write timeout");
                }
            };
            handler.postDelayed(link.writeTimeout, operateTimeout);
        }
        ch.setValue(data);
        if (!link.gatt.writeCharacteristic(ch)) {
            link.writeDone(BluetoothGatt.GATT_FAILURE, "write refused");
        }
    }

    /** One device's GATT link, from the first connect attempt until it is closed. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
        BluetoothGatt gatt;
        int retries;
        boolean connected;
        boolean closed;
        BleWriteCallback writeCallback;
        byte[] writeData;
        Runnable writeTimeout;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                failed("connect timeout");
            }
        };

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void attempt() {
            handler.postDelayed(timeout, connectTimeout);
            gatt = device.device.connectGatt(context, false, this);
        }

        void failed(final String why) {
            handler.removeCallbacks(timeout);
            if (gatt != null) {
                gatt.close();
            }
            if (retries++ < reconnectCount) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        attempt();
                    }
                }, reconnectInterval);
            } else {
                callback.onConnectFail(device, new BleException(why));
            }
        }

        void close(boolean active, int status) {
            if (links.remove(device.getMac()) == null) {
                return;
            }
            connected = false;
            closed = true;
            gatt.disconnect();
            gatt.close();
            callback.onDisConnected(active, device, gatt, status);
        }

        void writeDone(int status, String why) {
            BleWriteCallback cb;
            byte[] data;
            synchronized (this) {
                cb = writeCallback;
                data = writeData;
                writeCallback = null;
                handler.removeCallbacks(writeTimeout);
            }
            if (cb == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                cb.onWriteSuccess(1, 1, data);
            } else {
                cb.onWriteFailure(new BleException(why + ", status " + status));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (closed) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        gatt.discoverServices();
                    } else if (connected) {
                        close(false, status);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        failed("connect failed, status " + status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        failed("service discovery failed, status " + status);
                        return;
                    }
                    handler.removeCallbacks(timeout);
                    connected = true;
                    links.put(device.getMac(), Link.this);
                    callback.onConnectSuccess(device, gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            writeDone(status, "write failed");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            BleNotifyCallback cb = notifyCallbacks.get(ch.getUuid());
            if (cb != null) {
                cb.onNotify(value);
            }
        }
    }
}

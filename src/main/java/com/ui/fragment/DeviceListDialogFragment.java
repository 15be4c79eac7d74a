/*
 * Dialog that scans for nearby BLE devices, lists them and connects to the one the user taps.
 * Inflating the view registers the connection and permission listeners, then runs a chain: privacy
 * policy agreement, then a permission check or request (possibly through the system app settings
 * screen), then startScan. Scan callbacks fill scannedDevices, and refreshDeviceList rebuilds the
 * shared devices list from connected and scanned devices and passes it to the adapter. A tap
 * cancels any scan, disconnects a different connected device, then connects after a delay posted
 * on delayHandler. A successful connection saves the address and closes the dialog.
 */
package com.ui.fragment;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.data.BleDevice;
import com.ui.adapter.DeviceListAdapter;

import app.ble.ConnectionListener;
import callback.BleScanCallback;
import device.DeviceItem;
import logging.Logger;
import app.util.PermissionResultListener;
import app.resource.Id;
import app.resource.Layout2;
import app.resource.Str;
import client.BleClient;
import text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListDialogFragment extends BaseDialogFragment {

    /**
     * Status line for scan and connection progress. It is written by the scan callbacks, the
     * connection listener and the refresh button.
     */
    public TextView statusText;
    public RecyclerView recyclerView;

    public DeviceListAdapter deviceAdapter;

    /**
     * Shared with the adapter by reference. refreshDeviceList clears and refills this same list,
     * and tap handling indexes into it by adapter position.
     */
    public List<DeviceItem> devices = new ArrayList<>();
    /**
     * Bound to the looper of the thread that creates the fragment. The delayed disconnect,
     * connect, status and rescan steps all run there.
     */
    public Handler delayHandler = new Handler();

    /**
     * True from startScan until the scan finishes, fails to start or is cancelled. It blocks a
     * second scan and tells a tap whether a scan must be cancelled first.
     */
    public boolean scanning = false;
    /**
     * Devices from the current scan that passed the name filter, cleared when a scan starts
     * successfully. A device reported twice is added twice.
     */
    public List<BleDevice> scannedDevices = new ArrayList<>();

    /**
     * Shows connection progress from mMyBleManager in the status text. It is added in
     * onViewInflated and removed in onDestroyView.
     */
    public ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void onConnecting() {
            statusText.setText(appContext.getString(Str.connecting_device));
        }

        @Override
        public void onConnectFailed() {
            statusText.setText(appContext.getString(Str.device_disconnected));
        }

        @Override
        public void onConnected() {
            statusText.setText(appContext.getString(Str.connected_device_successfully));
            showToast(appContext.getString(Str.connected_device_successfully));
            // connectingAddress is set just before connect is called, so this saves the MAC of the
            // last device actually sent to connect.
            prefs.setLastConnectDevice(connectingAddress);
            dismissAllowingStateLoss();
        }
    };
    public boolean needsRefresh;
    public String connectingAddress;
    public int permissionRequestCode = 10;
    /**
     * Forwards permission results delivered through appContext to this fragment's own
     * onRequestPermissionsResult.
     */
    public PermissionResultListener permissionListener = new PermissionResultListener() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            DeviceListDialogFragment.this.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    };

    /**
     * Wall-clock time in ms before which a tap is refused with a busy toast. It starts at 0, so
     * the first tap always passes.
     */
    public long nextClickAllowedTime;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        appContext.mMyBleManager.addConnectionListener(connectionListener);
        appContext.registerPermissionResultListener(permissionListener);

        initViews(view);
        // The privacy, permission and scan chain starts only after initViews, because the scan
        // callbacks write to statusText and the adapter.
        checkPrivacyPolicy();
    }

    @Override
    public int getLayoutId() {

        return Layout2.dialog_device_list;
    }

    @Override
    public String getFragmentTag() {

        return "DeviceListDialogFragment";
    }

    /**
     * Request code for returning from the app details settings screen, kept apart from
     * permissionRequestCode (10).
     */
    public int settingsRequestCode = 11;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log(getFragmentTag(), "onRequestPermissionsResult requestCode=" + requestCode);
        // resultCode is not used here. The grants are checked again instead, and any one still
        // missing means failure.
        if (requestCode == settingsRequestCode) {
            List<String> missingPermissions = getMissingPermissions(getActivity());
            if (missingPermissions.isEmpty()) {
                handlePermissions(true);
            } else {
                handlePermissions(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        appContext.mMyBleManager.removeConnectionListener(connectionListener);
        appContext.unregisterPermissionResultListener(permissionListener);

        // A scan still running when the view is destroyed is cancelled. Its callbacks also check
        // isViewDestroyed themselves.
        if (scanning) {
            scanning = false;
            BleClient.getInstance().cancelScan();
            onScanStopped();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // deny is set only when a permission was refused and shouldShowRequestPermissionRationale
        // is false for it. A refusal that still allows a rationale leaves deny false, so a scan is
        // started anyway. Below API 23, deny always stays false.
        if (requestCode == permissionRequestCode) {
            boolean deny = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean should = this.shouldShowRequestPermissionRationale(permissions[i]);
                        if (!should) {
                            deny = true;
                        }
                    }
                }
            }

            //很设置不再询问,并且拒绝权限
            if (deny) {
                // The outcome comes back through onActivityResult with settingsRequestCode.
                openAppSettings();
            } else {
                handlePermissions(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needsRefresh) {
            needsRefresh = false;
        }
    }

    public void initViews(View view) {
        needsRefresh = true;
        statusText = view.findViewById(Id.txt_searching);

        View refreshButton = view.findViewById(Id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a scan runs, refresh cancels it, shows the search-again text after 100 ms
                // and scans again after 300 ms. scanning is cleared first so that startScan does
                // not refuse.
                if (scanning) {
                    scanning = false;
                    BleClient.getInstance().cancelScan();
                    onScanStopped();
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText(appContext.getString(Str.search_again));
                        }
                    }, 100);

                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A list dismissed within the gap starts no scan.
                            if (!isViewDestroyed()) {
                                startScan();
                            }
                        }
                    }, 300);
                } else {
                    startScan();
                }
            }
        });

        // 设置设备列表
        deviceAdapter = new DeviceListAdapter(getContext());

        recyclerView = view.findViewById(Id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(deviceAdapter);
        //item点击最后把数据回调给接口
        deviceAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                Logger.log(getFragmentTag(), "onClickItem=" + position);
                // The tapped device is taken now; the list may be rebuilt before the delayed
                // connect runs.
                final DeviceItem deviceItem = devices.get(position);
                long current = System.currentTimeMillis();
                if (current < nextClickAllowedTime) { //太频繁,太快
                    showToast(appContext.getString(Str.tip_busy));
                    return;
                }

                // delay is the wait before connecting. It is 300 ms if a scan was cancelled, plus
                // 1000 ms if another device must be disconnected first. For example, with both:
                // disconnect at 300 ms, connect at 1300 ms, next tap allowed after 2300 ms.
                int delay = 0;
                if (scanning) {
                    scanning = false;
                    BleClient.getInstance().cancelScan();
                    onScanStopped();
                    delay = 300;
                }

                // Tapping the device that is already connected only confirms and closes the
                // dialog. Any other connected device is disconnected after the current delay, and
                // the connect then waits another 1000 ms.
                if (appContext.mMyBleManager.getConnectState() == BluetoothGatt.STATE_CONNECTED) {
                    if (StringUtils.isEqual(deviceItem.mac, appContext.mMyBleManager.getDeviceMac())) {
                        showToast("连接设备成功");
                        dismissAllowingStateLoss();
                        return;
                    }

                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The MAC is read when the runnable runs, so it disconnects whatever
                            // is connected at that moment, or nothing if no device is connected.
                            if (!StringUtils.isEmpty(appContext.mMyBleManager.getDeviceMac())) {
                                appContext.mMyBleManager.disconnect(appContext.mMyBleManager.getDeviceMac());
                            }
                        }
                    }, delay);

                    delay += 1000;
                }

                // For example, with no scan running and nothing connected: delay is 0, the connect
                // is posted at once, and the next tap is allowed after 1000 ms.
                nextClickAllowedTime = System.currentTimeMillis() + 1000 + delay;

                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectingAddress = deviceItem.mac;
                        appContext.mMyBleManager.connect(deviceItem.mac);
                    }
                }, delay);

                // 6000 ms after the tap, which is past the longest connect delay of 1300 ms.
                appContext.mTimeEnableAutoReconnect = System.currentTimeMillis() + 6000;
            }
        });
        // The adapter gets the same list object that refreshDeviceList later refills in place.
        deviceAdapter.setDevices(devices);

        // 设置确定按钮
        view.findViewById(Id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Opens the system details page for this package, named by a package URI.
     */
    public final void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, settingsRequestCode);
    }

    /**
     * When granted, it starts a scan. Otherwise it shows a toast, logs, and sets
     * appContext.mIsLackOfPermission.
     */
    public void handlePermissions(boolean granted) {
        if (granted) {
            startScan();
        } else {
            showToast(appContext.getString(Str.lack_of_necessary_permissions));
            Logger.log(getFragmentTag(), "missing necessary permission");
            appContext.mIsLackOfPermission = true;
        }
    }

    /**
     * Empty hooks, called when scanning is set and when it is cleared.
     */
    public void onScanStarted() {
    }

    public void onScanStopped() {
    }

    /**
     * Returns the required permissions that are not yet granted, in list order. An empty list
     * means a scan may start. For example, on API 30 the checked list is COARSE, FINE, BLUETOOTH,
     * BLUETOOTH_ADMIN, while API 31 and up swaps the last two for BLUETOOTH_SCAN,
     * BLUETOOTH_ADVERTISE and BLUETOOTH_CONNECT.
     */
    public List<String> getMissingPermissions(final Context context) {
        final List<String> permissionsList = new ArrayList<>();
        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsList.add(Manifest.permission.BLUETOOTH_SCAN);
            permissionsList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            permissionsList.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            permissionsList.add(Manifest.permission.BLUETOOTH);
            permissionsList.add(Manifest.permission.BLUETOOTH_ADMIN);
        }

        final List<String> permissions = new ArrayList<>();

        // check all required dynamic permissions
        for (final String permission : permissionsList) {
            final int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    public void requestMissingPermissions(List<String> missingPermissions) {
        final String[] array = missingPermissions.toArray(new String[0]);
        // The result returns with permissionRequestCode (10) to onRequestPermissionsResult.
        requestPermissions(array, permissionRequestCode);
    }

    public void startScan() {
        // A second call while a scan runs is ignored, so repeated refresh taps or permission
        // results cannot stack scans.
        if (scanning) {
            Logger.log("DeviceListDialogFragment", "already in scaning");
            return;
        }

        // scanning is set before the scan call, because the callbacks may clear it.
        scanning = true;
        onScanStarted();
        BleClient.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanning(BleDevice bleDevice) {
                // Callbacks can arrive after the view is gone. They stop here so statusText and
                // the adapter are not touched.
                if (isViewDestroyed()) {
                    return;
                }
                // Entries with an empty name are skipped.
                if (StringUtils.isEmpty(bleDevice.getName())) {
                    return;
                }

                Logger.log("DeviceListDialogFragment", "bleDevice:" + bleDevice.getName() + " " + bleDevice.getMac());

                // String.matches needs a full match. So this keeps names that start with
                // "FRAGRANCES" or are exactly "FGA".
                if (bleDevice.getName().matches("^FRAGRANCES.*") || bleDevice.getName().matches("FGA")) {
                    // Each match rebuilds the whole list, so the adapter redraws on every new
                    // device.
                    scannedDevices.add(bleDevice);
                    refreshDeviceList();
                }
            }

            @Override
            public void onScanStarted(boolean success) {
                if (isViewDestroyed()) {
                    return;
                }
                if (success) {
                    // A successful start drops the previous results, so only connected devices
                    // show until new matches arrive.
                    scannedDevices.clear();
                    refreshDeviceList();
                    statusText.setText(appContext.getString(Str.in_searching));
                } else {
                    // Clearing scanning after a failed start lets a later refresh or permission
                    // result try again.
                    scanning = false;
                    onScanStopped();
                    statusText.setText(appContext.getString(Str.search_done));
                }
            }

            @Override
            public void onScanFinished(List scanResultList) {
                Logger.log("DeviceListDialogFragment", "onScanFinished = " + scanResultList.size());
                if (isViewDestroyed()) {
                    return;
                }
                scanning = false;
                onScanStopped();
                // scannedDevices is kept here, so the results stay listed until the next
                // successful start.
                refreshDeviceList();
                statusText.setText(appContext.getString(Str.search_done));
            }
        });
    }

    /**
     * Rebuilds devices in place, with connected devices first and scan matches after them. For
     * example, 1 connected and 2 scanned give positions 0, 1 and 2, with the connected device at
     * 0.
     */
    public void refreshDeviceList() {
        devices.clear();
        for (BleDevice d : BleClient.getInstance().getAllConnectedDevice()) {
            DeviceItem deviceItem = new DeviceItem();
            deviceItem.name = d.getName();
            deviceItem.mac = d.getMac();
            devices.add(deviceItem);
        }

        for (BleDevice d : scannedDevices) {
            DeviceItem deviceItem = new DeviceItem();
            deviceItem.name = d.getName();
            deviceItem.mac = d.getMac();
            devices.add(deviceItem);
        }

        deviceAdapter.setDevices(devices);
    }

    /**
     * Disagreeing changes nothing: no permission request and no scan.
     */
    public void onPrivacyResult(boolean agree) {
        if (agree) {
            checkPermissions();
        }
    }

    /**
     * Asks only for the missing permissions. If none are missing, it scans right away.
     */
    public void checkPermissions() {
        List<String> missingPermissions = getMissingPermissions(getActivity());
        if (missingPermissions.size() > 0) {
            requestMissingPermissions(missingPermissions);
        } else {
            handlePermissions(true);
        }
    }

    public void checkPrivacyPolicy() {
        // The flag is stored when the user agrees, so later openings skip the policy dialog.
        if (prefs.isPrivacyPolicyRead()) {
            onPrivacyResult(true);
        } else {
            PrivacyPolicyDialogFragment dialog = new PrivacyPolicyDialogFragment();
            dialog.setListener(new PrivacyPolicyDialogFragment.AgreementListener() {
                @Override
                public void onAgree() {
                    prefs.setPrivacyPolicyRead(true);
                    onPrivacyResult(true);
                }

                @Override
                public void onDisagree() {
                    onPrivacyResult(false);
                }
            });
            dialog.showDialog(getFragmentManager());
        }
    }

}

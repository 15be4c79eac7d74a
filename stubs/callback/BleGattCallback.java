// Stand-in for the BLE library's connection callback (the library is served by no registry
// reachable here). BleClient calls it on the main thread.
package callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public abstract class BleGattCallback {
    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActive, BleDevice bleDevice, BluetoothGatt gatt, int status);
}

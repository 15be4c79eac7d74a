// Stand-in for the BLE library's notification callback (the library is served by no registry
// reachable here).
package callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onNotify(byte[] data);
}

// Stand-in for the BLE library's scan callback (the library is served by no registry reachable
// here). BleClient calls it on the main thread.
package callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List scanResultList);
}

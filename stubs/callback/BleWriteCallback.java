// Stand-in for the BLE library's write callback (the library is served by no registry reachable
// here). It is called on the thread that reports the write, not posted.
package callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}

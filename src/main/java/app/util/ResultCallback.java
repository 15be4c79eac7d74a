/*
 * Receives the message map back when SlowBtHelper sends it, callback entry included.
 */
package app.util;

import java.util.HashMap;

public interface ResultCallback {
    void onResult(HashMap params);
}

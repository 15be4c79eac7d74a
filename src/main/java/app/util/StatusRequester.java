package app.util;

import ui.BtRequest;
import ui.BtResponse;

public abstract class StatusRequester {

    /**
     * A null request returns null. Otherwise it passes a 10000 timeout and casts the result.
     */
    public static BtResponse requestStatus(BtRequest request) {
        if (request == null) {
            return null;
        }
        return (BtResponse) request.getFragmentSwitcher(10000, null);
    }
}

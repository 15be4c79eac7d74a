package app.util;

import ui.BtRequest;
import ui.BtResponse;

public abstract class StatusRequester {

    /**
     * A null request returns null. Otherwise it asks the host for its fragment switcher (caller id
     * 10000) and casts the result.
     */
    public static BtResponse requestFragmentSwitcher(BtRequest request) {
        if (request == null) {
            return null;
        }
        return (BtResponse) request.getFragmentSwitcher(10000, null);
    }
}

package app.util;

import request.BtRequest;
import request.BtResponse;

public abstract class StatusRequester {

    /**
     * A null request returns null. Otherwise it passes a 10000 timeout and casts the result.
     */
    public static BtResponse requestStatus(BtRequest request) {
        if (request == null) {
            return null;
        }
        return (BtResponse) request.execute(10000, null);
    }
}

package ui;

import java.util.HashMap;

/**
 * Implemented by the host activity; caller id 10000 asks for its fragment switcher.
 */
public interface BtRequest {
    Object getFragmentSwitcher(int callerId, HashMap params);
}

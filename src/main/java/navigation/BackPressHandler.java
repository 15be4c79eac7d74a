package navigation;

/**
 * Asked by the fragment switcher on back; true when the press was consumed.
 */
public interface BackPressHandler {
    boolean onBackPressed();
}

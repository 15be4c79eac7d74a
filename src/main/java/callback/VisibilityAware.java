/*
 * Lets a fragment record and report whether it is currently shown.
 */
package callback;

public interface VisibilityAware {
    boolean isSupportVisible();

    void setSupportVisible(boolean visible);
}

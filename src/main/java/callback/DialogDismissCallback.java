/*
 * Single callback, run with no arguments once a dialog has been dismissed.
 */
package callback;

public interface DialogDismissCallback {
    void onDismiss();
}

package app.util;

/**
 * Receives the permission results that MainActivity hands on through AppContext.
 */
public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

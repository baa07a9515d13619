package io.alderix.sdk.events.listener;

/**
 * Receives updates on the state of the required permissions.
 */
public interface PermissionListener {
    /**
     * Invoked when the required permissions are granted.
     */
    void onPermissionsGranted();

    /**
     * Invoked when the required permissions are revoked.
     */
    void onPermissionsRevoked();
}

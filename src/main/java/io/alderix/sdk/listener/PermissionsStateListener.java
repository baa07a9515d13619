/*
 * A callback pair for losing and regaining permission; AldeRixVirtualBeaconService implements it
 * to stop or start.
 */
package io.alderix.sdk.listener;

public interface PermissionsStateListener {
    void onPermissionsRevoked();
    void onPermissionsEnabled();
}

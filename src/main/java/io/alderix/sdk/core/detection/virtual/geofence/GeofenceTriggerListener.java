/*
 * Callback fired when a registered geofence transition reaches GeofenceMonitor.
 */
package io.alderix.sdk.core.detection.virtual.geofence;

public interface GeofenceTriggerListener {
    void onTriggered();
}

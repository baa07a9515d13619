/*
 * Extends the beacons manager and defines a callback that receives detected beacons as a
 * collection.
 */
package io.alderix.sdk.main.manager;

import io.alderix.sdk.main.BeaconsManager;
import io.alderix.sdk.model.impl.DetectedBeacon;

import java.util.Collection;

public interface DetectedBeaconsManager extends BeaconsManager {

  interface BeaconsCallback {
    void onBeaconsDetected(Collection<DetectedBeacon> beacons);
  }

}

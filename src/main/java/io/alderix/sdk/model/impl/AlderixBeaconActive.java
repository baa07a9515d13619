/*
 * Caches a set of beacons together with an etag and the time they were stored, and splits the
 * beacons by their geofence flag.
 */
package io.alderix.sdk.model.impl;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.HashSet;

public class AlderixBeaconActive {

  private String etag;
  private long lastTimeSeen;
  private Collection<AldeRixBeacon> alderixBeacons;

  public AlderixBeaconActive() {
    this.alderixBeacons = new HashSet<>();
    this.etag = "";
    this.lastTimeSeen = 0;
  }

  public AlderixBeaconActive(String etag, Collection<AldeRixBeacon> beacons) {
    this.etag = etag;
    // Stamped with the current clock time in milliseconds when the cache is built.
    this.lastTimeSeen = System.currentTimeMillis();
    // Copying into a HashSet drops duplicates that share UUID, major and minor.
    this.alderixBeacons = new HashSet<>(beacons);
  }

  public Collection<AldeRixBeacon> getByVirtual(boolean virtual) {
    return filterByVirtual(virtual, alderixBeacons);
  }

  @NonNull
  private Collection<AldeRixBeacon> filterByVirtual(boolean virtual, Collection<AldeRixBeacon> sourceBeacons) {
    Collection<AldeRixBeacon> filtered = new HashSet<>();
    for (AldeRixBeacon beacon : sourceBeacons) {
      if (beacon.isGeofence() == virtual) {
        filtered.add(beacon);
      }
    }
    return filtered;
  }

  public String getEtag() {
    return etag;
  }

  public long getLastTimeSeen() {
    return lastTimeSeen;
  }

  public Collection<AldeRixBeacon> getAlderixBeacons() {
    return alderixBeacons;
  }

}

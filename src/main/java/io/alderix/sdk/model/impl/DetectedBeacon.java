/*
 * Extends a beacon with scan data, namely the last-seen time and the signal strength. It is built
 * either from a scanned nearby beacon or from a catalog beacon, and the catalog's descriptive
 * fields can be merged in later.
 */
package io.alderix.sdk.model.impl;

import io.alderix.sdk.core.detection.ble.beacon.NearbyBeacon;

import java.util.Date;

/**
 * Equality is inherited and uses getClass, so a DetectedBeacon never equals a plain AldeRixBeacon
 * with the same uuid, major and minor.
 */
public class DetectedBeacon extends AldeRixBeacon {

  private long lastSeenAt;
  private int rssi;

  public DetectedBeacon() {
  }

  /**
   * Copies each beacon field but leaves rssi and lastSeenAt at 0, and the tag array is shared with
   * the source.
   */
  public DetectedBeacon(AldeRixBeacon alderixBeacon) {
    setUuid(alderixBeacon.getUuid());
    setMajor(alderixBeacon.getMajor());
    setMinor(alderixBeacon.getMinor());
    setName(alderixBeacon.getName());
    setLat(alderixBeacon.getLat());
    setLng(alderixBeacon.getLng());
    setRadius(alderixBeacon.getRadius());
    setGeofence(alderixBeacon.isGeofence());
    setTags(alderixBeacon.getTags());
  }

  /**
   * Leaves UUID, major, minor, rssi and lastSeenAt untouched, so equality and the hash code stay
   * the same and the object keeps its place in a hash set.
   */
  public void mergeWithAlderixBeacon(AldeRixBeacon other) {
    setName(other.getName());
    setLat(other.getLat());
    setLng(other.getLng());
    setRadius(other.getRadius());
    setGeofence(other.isGeofence());
    setTags(other.getTags());
  }

  public DetectedBeacon(NearbyBeacon beacon) {
    setUuid(beacon.getUuid());
    setMajor(beacon.getMajor());
    setMinor(beacon.getMinor());
    setRssi(beacon.getRssi());
    setGeofence(false);
    setTags(new String[0]);
    setLastSeenAt(beacon.getLastSeen());
  }

  public long getLastSeenAt() {
    return lastSeenAt;
  }

  void setLastSeenAt(long lastSeenAt) {
    this.lastSeenAt = lastSeenAt;
  }

  public int getRssi() {
    return rssi;
  }

  void setRssi(int rssi) {
    this.rssi = rssi;
  }

  @Override
  public String toString() {
    // Output continues after the parent's closing brace. lastSeenSince is the number of seconds
    // since lastSeenAt, so a beacon seen 1500 ms ago prints 1.5, and a lastSeenAt of 0 prints
    // placeholders.
    return super.toString() +
        ",lastSeenAt=" + lastSeenAt +
        ",lastSeenDate=" + (lastSeenAt == 0 ? "=" : new Date(lastSeenAt)) +
        ",lastSeenSince=" + (lastSeenAt == 0 ? "-" : (System.currentTimeMillis() - lastSeenAt) / 1000.0) +
        ", rssi=" + rssi +
        '}';
  }
}

/*
 * Models a beacon or circular geofence region identified by UUID, major and minor, and carries a
 * name, coordinates, a radius and tags. Instances come from deserialized data, from a scanned
 * nearby beacon, or by copying another instance. Setters other than setUuid are package-private,
 * so only this package mutates them. Equality and hashing use only UUID, major and minor, and
 * findMatchAlderixBeacon matches on the same three values without the class check.
 */
package io.alderix.sdk.model.impl;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import io.alderix.sdk.core.detection.ble.beacon.NearbyBeacon;
import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;
import io.alderix.sdk.model.CircularRegion;

import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

public class AldeRixBeacon implements CircularRegion, io.alderix.sdk.model.AldeRixBeacon {

  @SerializedName("uuid")
  private UUID uuid;

  private int major;
  private int minor;
  private String name;
  private double lat;
  private double lng;
  private float radius;
  private boolean geofence;
  private String[] tags;

  public AldeRixBeacon() {
    tags = new String[0];
  }

  public AldeRixBeacon(AldeRixBeacon alderixBeacon) {
    this.uuid = alderixBeacon.getUuid();
    this.major = alderixBeacon.getMajor();
    this.minor = alderixBeacon.getMinor();
    this.name = alderixBeacon.getName();
    this.lat = alderixBeacon.getLat();
    this.lng = alderixBeacon.getLng();
    this.radius = alderixBeacon.getRadius();
    this.geofence = alderixBeacon.isGeofence();
    // The array is shared with the source rather than copied, because getTags returns the stored
    // array whenever it is non-null.
    this.tags = alderixBeacon.getTags();
  }

  public AldeRixBeacon(NearbyBeacon beacon) {
    this(beacon.getUuid(), beacon.getMajor(), beacon.getMinor(), beacon.getRssi(), false);
  }

  /**
   * Name, coordinates and radius keep their defaults (null and zero), and the virtual flag is
   * stored as the geofence flag.
   */
  public AldeRixBeacon(UUID uuid, int major, int minor, int rssi, boolean virtual) {
    setUuid(uuid);
    setMajor(major);
    setMinor(minor);
    setGeofence(virtual);
    setTags(new String[0]);
  }

  public int getMajor() {
    return major;
  }

  void setMajor(int major) {
    this.major = major;
  }

  public int getMinor() {
    return minor;
  }

  void setMinor(int minor) {
    this.minor = minor;
  }

  @Override public String getName() {
    return name;
  }

  void setName(String name) {
    this.name = name;
  }

  @Override public double getLat() {
    return lat;
  }

  void setLat(double lat) {
    this.lat = lat;
  }

  @Override public double getLng() {
    return lng;
  }

  void setLng(double lng) {
    this.lng = lng;
  }

  @Override public float getRadius() {
    return radius;
  }

  void setRadius(float radius) {
    this.radius = radius;
  }

  public boolean isGeofence() {
    return geofence;
  }

  void setGeofence(boolean geofence) {
    this.geofence = geofence;
  }

  @Override
  public String[] getTags() {
    // Substitutes an empty array for a null field, so callers never receive null.
    return tags == null ? new String[0] : tags;
  }

  void setTags(String[] tags) {
    this.tags = tags;
  }

  public boolean isVirtual() {
    return isGeofence();
  }

  @Override public String getId() {
    // The UUID is not part of this id, so beacons with the same major and minor but different
    // UUIDs give the same string, for example 10:3.
    return  major + ":" + minor;
  }

  public UUID getUuid() {
    return uuid;
  }

  public void setUuid(UUID uuid) {
    this.uuid = uuid;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AldeRixBeacon that = (AldeRixBeacon) o;

    if (major != that.major) return false;
    if (minor != that.minor) return false;
    return uuid != null ? uuid.equals(that.uuid) : that.uuid == null;

  }

  @Override
  public int hashCode() {
    int result = uuid != null ? uuid.hashCode() : 0;
    result = 31 * result + major;
    result = 31 * result + minor;
    return result;
  }

  @Override
  public String toString() {
    return "AldeRixBeacon{" +
        "name='" + name + '\'' +
        ", uuid=" + uuid +
        ", major=" + major +
        ", minor=" + minor +
        ", tags=" + Arrays.toString(tags) +
        '}';
  }

  public boolean containsLocation(LocationSnapshot other) {
    // distanceBetween writes the distance in meters to element 0 and the initial bearing to
    // element 1.
    float[] distance = new float[2];
    Location.distanceBetween(other.getLatitude(), other.getLongitude(), getLat(), getLng(), distance);
    // The bound is inclusive: a point 50 m away lies inside a 50 m radius.
    return distance[0] <= radius;
  }

  /**
   * Returns the first element whose UUID is non-null and equal to this one's and whose major and
   * minor also match, or null when none matches; subclasses match as well because no class check
   * is made.
   */
  public AldeRixBeacon findMatchAlderixBeacon(Collection<? extends AldeRixBeacon> alderixBeacons) {
    for (AldeRixBeacon other : alderixBeacons) {
      if (other.getUuid() != null
          && other.getUuid().equals(this.getUuid())
          && other.getMajor() == this.getMajor()
          && other.getMinor() == this.getMinor()) {
        return other;
      }
    }
    return null;
  }

}

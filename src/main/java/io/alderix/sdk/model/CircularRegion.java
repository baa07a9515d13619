package io.alderix.sdk.model;

/**
 * A circle on the map, in degrees and metres, that can be registered as a geofence.
 */
public interface CircularRegion {

  String getId();

  double getLat();

  double getLng();

  float getRadius();
}

// Stand-in for Google Play services' Geofence, written for this SDK.
package com.google.android.gms.location;

/** A circular region, identified by its request id, whose enter and exit the device reports. */
public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;

    Geofence(String requestId, double latitude, double longitude, float radius) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getRequestId() {
        return requestId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Radius in meters. */
    public float getRadius() {
        return radius;
    }

    public static final class Builder {

        private String requestId;
        private boolean hasRegion;
        private double latitude;
        private double longitude;
        private float radius;
        private Long expirationDuration;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.hasRegion = true;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            this.expirationDuration = millis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /** Throws IllegalArgumentException when the id, region, expiration or transitions are missing. */
        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request id not set");
            }
            if (!hasRegion || radius <= 0) {
                throw new IllegalArgumentException("Circular region not set");
            }
            if (expirationDuration == null) {
                throw new IllegalArgumentException("Expiration duration not set");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transition types not set");
            }
            return new Geofence(requestId, latitude, longitude, radius);
        }
    }
}

/*
 * Plain copy of a platform Location that can be serialized. LocationJob rebuilds it from Gson
 * JSON, and the receivers build it from a live Location. Only some fields have getters; toString
 * prints all of them.
 */
package io.alderix.sdk.core.detection.virtual.snapshot;

import android.location.Location;
import android.os.Build;

public class LocationSnapshot {

    private String provider = "";
    private long time = 0;
    private double latitude = 0;
    private double longitude = 0;
    private double altitude = 0;
    private float speed = 0;
    private float bearing = 0;
    private float accuracy;
    private boolean fromMockProvider;

    /**
     * No-argument constructor used when JSON is parsed into this class. Fields the JSON omits keep
     * their initial values.
     */
    public LocationSnapshot() {

    }

    public LocationSnapshot(Location location) {
        provider = location.getProvider();
        time = location.getTime();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        speed = location.getSpeed();
        bearing = location.getBearing();
        accuracy = location.getAccuracy();
        // isFromMockProvider exists only from API 18 (JELLY_BEAN_MR2). On older devices the flag
        // stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            fromMockProvider = location.isFromMockProvider();
        }
    }

    public String getProvider() {
        return provider;
    }

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * True if the provider name equals "MOCK_PROVIDER" or the platform marked the location as
     * coming from a mock provider.
     */
    public boolean isMockLocation() {
        return getProvider().equals("MOCK_PROVIDER") || fromMockProvider;
    }

    @Override
    public String toString() {
        return "Location{" +
                "provider='" + provider + '\'' +
                ", time=" + time +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", speed=" + speed +
                ", bearing=" + bearing +
                ", accuracy=" + accuracy +
                ", isFromMockProvider=" + fromMockProvider +
                '}';
    }
}

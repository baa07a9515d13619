/*
 * Carries one advertisement's parsed values. The constructor sets them once and getters read them;
 * equals, hashCode and toString are the only logic.
 */
package io.alderix.sdk.core.detection.ble.beacon;

import java.util.UUID;

/**
 * An iBeacon as parsed from one advertisement. Identity is uuid, major and minor only, so the
 * same beacon seen twice in one scan collapses in a HashSet.
 */
public class Beacon {

    protected UUID uuid;
    /**
     * Boxed so equals can compare with Integer.equals; getMajor and getMinor unbox them.
     */
    protected Integer major;
    protected Integer minor;
    protected int rssi;
    protected int txPower;

    public Beacon(UUID uuid, int major, int minor, int rssi, int txPower) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.txPower = txPower;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTxPower() {
        return txPower;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Beacon that = (Beacon) o;
        return uuid.equals(that.uuid) && major.equals(that.major) && minor.equals(that.minor);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal beacons hash alike. Sightings of major
        // 100, minor 1 at RSSI -61 and -70 get the same hash and compare equal.
        return 31 * (31 * uuid.hashCode() + major.hashCode()) + minor.hashCode();
    }

    @Override
    public String toString() {
        return "Beacon{uuid=" + uuid + ", major=" + major + ", minor=" + minor + ", rssi=" + rssi
                + ", txPower=" + txPower + '}';
    }
}

package io.alderix.sdk.core.detection.ble.beacon;

import java.util.UUID;

/**
 * A extended version of a Beacon that keeps track of the last date was seend
 *
 */
public class NearbyBeacon extends Beacon {

   private long lastSeen;


    /**
     *
     * @param beacon the beacon to copy, seen now
     */
    public NearbyBeacon( Beacon beacon) {
        super(
                beacon.getUuid(),
                beacon.getMajor(),
                beacon.getMinor(),
                beacon.getRssi(),
                beacon.getTxPower()

        );
        // Wall-clock milliseconds, so compare lastSeen with System.currentTimeMillis(), not with
        // elapsed realtime.
        lastSeen = System.currentTimeMillis();
    }

    /**
     *
     * @param uuid the beacon uuid
     * @param major the major value
     * @param minor the minor value
     * @param rssi the received signal strength
     * @param txPower the transmission power
     * @param lastSeen the last time the beacon was seen, in milliseconds
     */
    public NearbyBeacon(UUID uuid, int major, int minor, int rssi, int txPower, long lastSeen) {
        super(uuid, major, minor, rssi, txPower);
        this.lastSeen = lastSeen;
    }



    /**
     * In milliseconds
     * @return the last time the beacon was seen
     */
    public long getLastSeen() {
        return lastSeen;
    }

    /**
     * Identity is uuid, major and minor only. Rssi, txPower and lastSeen are ignored, so two
     * sightings of one beacon are equal and collapse in a HashSet.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NearbyBeacon that = (NearbyBeacon) o;

        if( ! this.getUuid().equals(that.getUuid())) return false;
        if( !this.major.equals(that.major)) return false;
        return  this.minor.equals(that.minor);
    }


    @Override
    public int hashCode() {
        // Must use exactly the fields compared in equals, or equal beacons could hash apart.
        int result =31 * this.uuid.hashCode() + (major.hashCode());
        result = 31 * result + (minor.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // "Since" is the elapsed time in seconds. For example, a lastSeen 5500 ms ago prints 5.5,
        // and a lastSeen of 0 prints "-".
        return "NearbyBeacon{" +
                "uuid=" + getUuid() +
                ", major=" + getMajor() +
                ", minor=" + getMinor() +
                ", rssi=" + getRssi() +
                ", txPower=" + txPower +
                ", lastTimeSeen=" + lastSeen +
                ", Since:" + (lastSeen == 0 ? "-" : ((System.currentTimeMillis() - lastSeen) / 1000.00d))+
                '}';
    }
}

/*
 * Feeds hand-built advertisement bytes to BeaconParser.parseBeacon. An iBeacon record gives its
 * UUID, unsigned major and minor, signed tx power and the rssi passed in. Any other record, or a
 * truncated one, gives null.
 */
package io.alderix.sdk.core.detection.ble.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import io.alderix.sdk.core.detection.ble.beacon.Beacon;

@RunWith(RobolectricTestRunner.class)
public class BeaconParserTest {

    private static final String UUID_HEX = "f7826da64fa24e988024bc5b71e0893e";

    @Test
    public void iBeaconAdvertisementGivesUnsignedMajorMinorAndSignedTxPower() {
        // Flags record, then a length byte of 0x1a = 26 covering type 1 + company 2 + prefix 2 +
        // UUID 16 + major 2 + minor 2 + tx power 1.
        byte[] ad = BeaconParser.hexToBytes("020106" + "1aff4c000215" + UUID_HEX + "ffff" + "8001" + "c5");

        Beacon beacon = BeaconParser.parseBeacon(ad, -70);

        assertEquals(UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e"), beacon.getUuid());
        // 0xffff reads as 65535 and 0x8001 as 32769, so both bytes are read unsigned; 0xc5 = 197
        // is read signed as 197 - 256 = -59.
        assertEquals(65535, beacon.getMajor());
        assertEquals(32769, beacon.getMinor());
        assertEquals(-59, beacon.getTxPower());
        assertEquals(-70, beacon.getRssi());

        // a record claiming 0x80 bytes after the iBeacon one is no reason to lose the beacon
        byte[] longRecord = BeaconParser.hexToBytes("1aff4c000215" + UUID_HEX + "00010002c5" + "8009");
        // Major bytes 0001 give 1, even though the trailing record's length byte 0x80 runs past
        // the end of the array.
        assertEquals(1, BeaconParser.parseBeacon(longRecord, -70).getMajor());
    }

    @Test
    public void otherAdvertisementsAreNoBeacon() {
        // another company's manufacturer data, a truncated iBeacon, and no manufacturer data at all
        assertNull(BeaconParser.parseBeacon(BeaconParser.hexToBytes("1aff59000215" + UUID_HEX + "00010002c5"), -70));
        // Length 0x0a and only 5 UUID bytes, so the record ends before the rest of the UUID,
        // major, minor and tx power.
        assertNull(BeaconParser.parseBeacon(BeaconParser.hexToBytes("0aff4c000215" + UUID_HEX.substring(0, 10)), -70));
        assertNull(BeaconParser.parseBeacon(BeaconParser.hexToBytes("020106"), -70));
    }
}

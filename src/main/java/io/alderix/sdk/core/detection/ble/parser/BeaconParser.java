/*
 * Turns raw BLE advertisement bytes into Beacon objects and builds platform ScanFilters keyed on a
 * proximity UUID. A scan record is split into its length-type-value structures. The
 * manufacturer-specific structure is then checked for the iBeacon prefix, and UUID, major, minor
 * and tx power are read from fixed offsets. ByteUtils supplies the unsigned and big-endian
 * conversions.
 */
package io.alderix.sdk.core.detection.ble.parser;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import io.alderix.sdk.core.detection.ble.beacon.Beacon;

import java.util.Arrays;
import java.util.UUID;

public class BeaconParser {

    public final static byte[] IBEACON_PREFIX = {0x4c, 0x00, 0x02, 0x15};


    /**
     *
     * @param scanResult the scan result to parse
     * @return the beacon, or null if its not a beacon
     */
    public static Beacon parseScanResult(@NonNull ScanResult scanResult) {
        // getScanRecord is dereferenced directly, so a result without a scan record throws.
        // AbstractBleScanner.parseBeacons catches such exceptions per result.
        return parseBeacon(scanResult.getScanRecord().getBytes(), scanResult.getRssi());
    }

    public static Beacon parseBeacon(@NonNull final byte[] scanBytes, final int rssi ){

        final SparseArray<AdStructure> adList = parseTlvs(scanBytes);
        // 0xff is the manufacturer-specific data type in the Bluetooth advertising format. When a
        // record holds several such structures, parseTlvs keeps only the last.
        final AdStructure manufacturer = adList.get(0xff);
        if( manufacturer == null  ){
            return null;
        }
        final byte[] bytes = manufacturer.getData();
        // Requires at least 25 data bytes and the IBEACON_PREFIX at the start, so the fixed reads
        // below up to bytes[24] stay in range.
        if(!hasIBeaconPrefix(bytes)){
            return null;
        }

        ByteUtils.reverse(Arrays.copyOfRange(bytes, 0, 2));
        // Bytes 4 to 19 give the 16-byte UUID, formatted as a dashed hex string for
        // UUID.fromString.
        final String uuidString = bytesToUuidString(Arrays.copyOfRange(bytes, 4, 20));
        // Major and minor are each two bytes read big-endian as unsigned values: bytes {0x00,
        // 0x64} give 100, and {0xff, 0xff} give 65535.
        final int major = ByteUtils.bytesToUnsignedShort(Arrays.copyOfRange(bytes, 20, 22));
        final int minor = ByteUtils.bytesToUnsignedShort(Arrays.copyOfRange(bytes, 22, 24));
        // Tx power is kept as a signed byte.
        final byte txpower = bytes[24];
        return new Beacon(UUID.fromString(uuidString), major, minor, rssi, txpower );
    }


    public static ScanFilter buildScanFilter(UUID uuid) {

        byte[] manufacturerData = new byte[]{
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00
        };

        byte[] manufacturerDataMask = new byte[]{
                0x00, 0x00, (byte) 0xff, (byte) 0xff,
                (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                (byte) 0xff, (byte) 0xff, 0x00, 0x00,
                0x00, 0x00, 0x00
        };

        String uuidBytesStr = uuid.toString().replace("-", "");
        // The UUID's 32 hex digits become 16 bytes, copied into the zero-filled data array from
        // offset 2. The mask array that follows decides which data positions the platform
        // compares.
        System.arraycopy(hexToBytes(uuidBytesStr), 0, manufacturerData, 2, 16);
        return new ScanFilter.Builder().setManufacturerData(76, manufacturerData, manufacturerDataMask).build();
    }


    /**
     * Each pair of hex digits becomes one byte, high digit first: "1a" gives 0x1a (26). The input
     * is read two characters at a time.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }


    private static String bytesToUuidString(byte[] bytes) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // A dash goes before bytes 4, 6, 8 and 10, giving the 8-4-4-4-12 hex digit grouping
            // that UUID.fromString accepts.
            if (i == 4) {
                builder.append('-');
            }
            if (i == 6) {
                builder.append('-');
            }
            if (i == 8) {
                builder.append('-');
            }
            if (i == 10) {
                builder.append('-');
            }

            final int unsignedByte = ByteUtils.toUnsignedInt(bytes[i]);
            // Values up to 0xF get a leading zero so every byte is two lowercase hex digits: 0x0a
            // becomes "0a", not "a".
            if (unsignedByte <= 0xF) {
                builder.append('0');
            }
            builder.append(Integer.toHexString(unsignedByte));
        }
        return builder.toString();
    }

    /**
     * Walks length-type-value structures and indexes them by type. Each length byte counts the
     * type byte plus the data bytes.
     */
    private static SparseArray<AdStructure> parseTlvs(final @NonNull byte[] scanBytes) {
        SparseArray<AdStructure> tlvs = new SparseArray<>();
        int tlvLength;
        for (int i = 0; i < scanBytes.length; i += tlvLength) {
            // The post-increment moves i onto the type byte. The loop step then adds tlvLength,
            // landing on the next length byte.
            tlvLength = ByteUtils.toUnsignedInt(scanBytes[i++]);
            // A zero length or zero type ends the walk, so trailing zero padding in the record is
            // ignored.
            if (tlvLength == 0) {
                break;
            }
            final int tlvType = ByteUtils.toUnsignedInt(scanBytes[i]);
            if (tlvType == 0) {
                break;
            }
            // The data excludes the type byte. Example: at i=0 the bytes {0x03, 0x09, 0x41, 0x42}
            // give length 3, type 9 and value {0x41, 0x42}, and the next structure starts at index
            // 4. Arrays.copyOfRange zero-pads if a length runs past the array's end.
            final byte[] value = Arrays.copyOfRange(scanBytes, i + 1, i + tlvLength);
            // A later structure of the same type replaces an earlier one in the SparseArray.
            tlvs.put(tlvType, new AdStructure(tlvLength, tlvType, value));
        }
        return tlvs;
    }


    private static boolean hasIBeaconPrefix(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return false;
        }

        if (bytes.length < 25) {
            return false;
        }

        if (ByteUtils.startsWith(bytes, IBEACON_PREFIX)) {
            return true;
        }

        return false;
    }
}

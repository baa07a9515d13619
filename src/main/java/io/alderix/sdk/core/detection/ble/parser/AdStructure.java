package io.alderix.sdk.core.detection.ble.parser;

/**
 * One length-type-data entry of a BLE advertisement, as split by BeaconParser.parseTlvs.
 */
public class AdStructure {

    private final int length;
    private final int type;
    private final byte[] data;

    public AdStructure(int length, int type, byte[] data) {
        this.length = length;
        this.type = type;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}

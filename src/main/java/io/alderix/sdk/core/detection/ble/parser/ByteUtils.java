/*
 * Small static byte helpers for the beacon parser: prefix matching, unsigned conversion of single
 * bytes and two-byte big-endian values, and in-place array reversal.
 */
package io.alderix.sdk.core.detection.ble.parser;

import java.nio.ByteBuffer;

public class ByteUtils {


    /**
     * Throws on a null data or prefix array. A data array shorter than the prefix is simply a
     * non-match.
     */
    public static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            final byte v = data[i];
            if (v != prefix[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only src[0] and src[1] are read, and they sit in the low half of a big-endian int, so {0x01,
     * 0x02} gives 258. The result is always between 0 and 65535.
     */
    public static int bytesToUnsignedShort(final byte[] src) {
        final byte[] bytes = new byte[4];
        bytes[0] = 0x00;
        bytes[1] = 0x00;
        bytes[2] = src[0];
        bytes[3] = src[1];
        return bytesToInt(bytes);
    }

    public static int toUnsignedInt(final byte b) {
        // Masking removes sign extension: byte -1 becomes 255.
        return (int) b & 0xFF;
    }

    public static int bytesToInt(byte[] b) {
        return ByteBuffer.wrap(b).getInt();
    }


    /**
     * Swaps ends toward the middle in place. Arrays of length 0 or 1 are left unchanged.
     */
    public static void reverse(byte[] array) {
        int i = 0;
        int j = array.length - 1;
        byte tmp;
        while (j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
    }



}

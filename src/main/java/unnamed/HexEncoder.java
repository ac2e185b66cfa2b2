/*
 * Hex-encodes a string's bytes in the platform default charset through one shared HexStreamEncoder
 * and returns the hex digits as a String.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class HexEncoder {

    private final static HexStreamEncoder hex = new HexStreamEncoder();

    public static String encodeHex(String in) {
        byte[] out = encodeBytes(in.getBytes(), 0, in.getBytes().length);
        return new String(out);
    }

    private static byte[] encodeBytes(byte[] in, int off, int length) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        try {
            hex.encode(in, off, length, bOut);
        } catch (IOException e) {
            // I/O errors are rethrown unchecked.
            throw new RuntimeException("exception encoding Hex string: " + e);
        }
        return bOut.toByteArray();
    }
}

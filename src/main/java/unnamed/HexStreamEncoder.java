package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Writes bytes as two lower-case hex digits each. */
public final class HexStreamEncoder {
    private static final byte[] DIGITS = "0123456789abcdef".getBytes();

    public final int encode(byte[] data, int off, int len, OutputStream out) throws IOException {
        for (int i = off; i < off + len; i++) {
            // The mask drops the sign extension of negative bytes: 0xA7 writes 'a' then '7'.
            // Returns 2 * len.
            out.write(DIGITS[(data[i] >> 4) & 0xF]);
            out.write(DIGITS[data[i] & 0xF]);
        }
        return len * 2;
    }
}

package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads individual lines from an InputStream.
 */
public final class LineReader {
    // Shared character buffer, grown as needed
    private static char[] buffer;

    /**
     * Reads characters up to a CR, LF or end of stream.
     * Returns null at end of stream when nothing was read.
     */
    public static final String readLine(InputStream inputStream) throws IOException {
        // The static buffer is reused and grown across calls instead of being allocated per line.
        char[] buf;
        int remainingCapacity;
        if ((buf = buffer) == null)
            buf = buffer = new char[128];
        remainingCapacity = buf.length;
        int index = 0;

        do {
            int code;
            switch (code = inputStream.read()) {
                case -1:
                case 10:
                case 13:
                    // End of stream with nothing read gives null. A CR or LF ends the line and is
                    // not included, so a CR LF pair makes the next call return an empty line.
                    if (code == -1 && index == 0) {
                        return null;
                    } else {
                        return new String(buf).substring(0, index);
                    }
            }
            if (--remainingCapacity < 0) {
                // When full, the array grows to index + 128. After 128 chars it becomes 256,
                // leaving 127 free beyond the char about to be stored.
                remainingCapacity = (buf = new char[index + 128]).length - index - 1;
                System.arraycopy(buffer, 0, buf, 0, index);
                buffer = buf;
            }
            // Each byte is widened to one char without any character decoding.
            buf[index++] = (char)code;
        } while (true);
    }
}

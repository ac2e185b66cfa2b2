package unnamed;

/**
 * Utility class splitting text into tokens.
 */
public final class TokenSplitter {

    /**
     * Creates a new token splitter
     */
    public TokenSplitter(String text, String delimiter) {
        remaining = text;
        // The delimiter is appended so the last token also ends with one. A single leading
        // delimiter is dropped, so ",a,b" yields the same tokens as "a,b".
        remaining = remaining + delimiter;

        if (text.indexOf(delimiter) == 0) {
            remaining = remaining.substring(delimiter.length(), remaining.length());
        }

        this.delimiter = delimiter;
        delimiterLength = this.delimiter.length();
    }

    //-----------------------------------------------------------------------------------
    /**
     * Returns true if this token splitter contains the delimiter
     */
    public final boolean containsDelimiter() {
        if (remaining.indexOf(delimiter) != -1) {
            return true;
        }
        return false;
    }

    //-----------------------------------------------------------------------------------
    /**
     * Returns the next token
     */
    public final String nextToken() {
        // Throws RuntimeException once no delimiter remains. Adjacent delimiters yield an empty
        // token, and empty text yields one empty token.
        String token = null;

        if (containsDelimiter()) {
            int index = remaining.indexOf(delimiter);
            token = remaining.substring(0, index);

            remaining =
                    remaining.substring(index + delimiterLength,
                            remaining.length());
        } else {
            throw new RuntimeException("No such element");
        }
        return token;
    }

    // The character sequence we are splitting
    private String remaining;
    // The delimiter
    private String delimiter;
    // Length of the delimiter
    private int delimiterLength;
}

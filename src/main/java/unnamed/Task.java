package unnamed;

/**
 * A background task that fetches and parses data.
 */
public abstract class Task {
    /** The length of the answer, as the server announced it. */
    public int contentLength = 0;
    /** The exception that occurred during fetch or parse, if any. */
    public Exception error;
    /** True if the caller waits for the answer. */
    public boolean awaited = true;

    /**
     * Fetches data for this task.
     *
     * @return The result of the fetch.
     * @throws Exception If fetching fails.
     */
    public abstract String fetch() throws Exception;

    /**
     * Parses the fetched data.
     *
     * @param data The raw data to parse.
     * @throws ChainedException If parsing fails.
     */
    public abstract void parse(byte[] data) throws ChainedException;

    /**
     * Optional callback for progress updates.
     *
     * @param progress Progress value.
     */
    public void onProgress(int progress) {}
}

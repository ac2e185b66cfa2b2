package unnamed;

/**
 * A background task that fetches and parses data.
 */
public abstract class Task {
    /** Priority of this task. */
    public int priority = 0;
    /** The exception that occurred during fetch or parse, if any. */
    public Exception error;
    /** True if this task is enabled. */
    public boolean enabled = true;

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

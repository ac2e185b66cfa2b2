package unnamed;

/** Key codes of the handsets' special keys. */
public final class KeyCodes {
    /** The clear/back key (-8 on most handsets, -11 on some); never a soft key or FIRE. */
    public static boolean isSpecialKey(int keyCode) {
        // Any other code, positive ones included, gives false.
        return keyCode == -8 || keyCode == -11;
    }
}

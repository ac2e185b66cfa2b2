package unnamed;

/**
 * This class contains all global colors that are used throughout the
 * application.
 */
public final class Colors {

    /** The accent color, orange. */
    public static int colorAccent = 0xFF9900;

    /** The default background color. */
    public static int colorBackground = 0xE4DFE0;

    /** The divider color, dark blue. */
    public static int colorDivider = 0x353267;

    /** Black */
    public static int colorBlack = 0x000000;

    /** White. */
    public static int colorWhite = 0xFFFFFF;

    /** Medium gray. */
    public static int colorGray = 0x606060;

    /** Red. */
    public static int colorRed = 0xFF0000;

    /** A light gray. */
    public static int colorLight = 0xF0EEEE;

	/** Silver. */
	public static int colorSilver = 0xAFA3A3;
}

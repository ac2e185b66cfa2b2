/*
 * Creates the six shared system fonts once, in a static initializer that runs when the class is
 * first used. Drawing code such as the consent screen then reads these ready fonts from the fields
 * instead of asking the device for them on each paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts
{
    public static Font boldSmallFont;
    public static Font smallFont;
    public static Font largeFont;
    public static Font underlinedFont;
    public static Font titleFont;
    public static Font textFont;
    
    static {
        Fonts.boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Fonts.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Fonts.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Fonts.textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Fonts.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        Fonts.underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
    }
}

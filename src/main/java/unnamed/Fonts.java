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
        Fonts.boldSmallFont = Font.getFont(0, 1, 8);
        Fonts.smallFont = Font.getFont(0, 0, 8);
        Fonts.titleFont = Font.getFont(0, 1, 0);
        Fonts.textFont = Font.getFont(0, 0, 0);
        Font.getFont(0, 1, 16);
        Fonts.largeFont = Font.getFont(0, 0, 16);
        Fonts.underlinedFont = Font.getFont(0, 4, 8);
    }
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;


/**
 * Width and height are measured from the current text and font on every call. Font and colour
 * default to the shared small font and divider colour.
 */
public final class TextItem extends BaseItem {
	public String text;
	public int color = Colors.colorDivider;
	public Font font = Fonts.smallFont;
	public TextItem(String text) {
		super("");
		this.text = text;
	}
	public final void draw(Graphics g, int x, int y) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
	private int measureWidth() {
		return font.stringWidth(text);
	}
	private int measureHeight() {
		return font.getHeight();
	}
	public final int width() {
		return measureWidth();
	}
	public final int getHeight() {
		return measureHeight();
	}
}

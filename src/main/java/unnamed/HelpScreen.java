package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HelpScreen extends Screen implements CommandListener {
	public int viewHeight = 300;
	public final Font smallFont;
	public int scrollOffset = 10;
	public int contentHeight = 0;
	
	public HelpScreen(Screen screen) {
		setFullScreenMode(true);
        setCommandListener(this);
        addCommandItem(new CommandItem(GlobalState.backCommand, false));
		 smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);
		 viewHeight = getHeight();
	}

    public void commandAction(Command c, Displayable d) {
    	if (GlobalState.backCommand == c) {
    		Alveren.getInstance().displayMainMenu();
    	}
    }

    public void paint(Graphics g) {
        try {
        	viewHeight = getHeight();
        	// Each paint resets contentHeight to ten small-font lines, and drawSection then adds
        	// every wrapped line. The DOWN key checks this total to stop scrolling.
        	contentHeight = 10 * Fonts.smallFont.getHeight();
        	g.setColor(Colors.colorBackground);
        	g.fillRect(0, 0, getWidth(), getHeight());
			// Text begins 25 pixels below scrollOffset, so with the initial offset of 10 the first
			// line is at y = 35.
			int y = 20 + scrollOffset + 5;
			g.setColor(Colors.colorDivider);
			g.setFont(smallFont);
			// The version section has no heading, so the null title skips the bold line.
			y = drawSection(g, null, Messages.getWithArg("HELP_VERSION", GlobalState.appVersion), y);
			y = drawSection(g, Messages.get("HELP_SUPPORT_HEADING"), Messages.get("HELP_SUPPORT_MSG"), y);
			y = drawSection(g, Messages.get("HELP_NAVIGATE_HEADING"), Messages.get("HELP_NAVIGATE_MSG"), y);
			drawSection(g, Messages.get("HELP_PAYMENT_HEADING"), Messages.get("HELP_PAYMENT_MSG"), y);
        } catch (Exception e) { e.printStackTrace(); }
		paintCommands(g);
		paintOverlay(g);
    }
    
    /**
     * Draws an optional bold title and the wrapped message at x = 3, and returns the y below the
     * last line. Only the message lines are added to contentHeight, not the title.
     */
    private int drawSection(Graphics g, String title, String msg, int y) {
		final int x = 3;
		if (title != null) {
			g.setFont(Fonts.boldSmallFont);
			g.drawString(title, x, y, Graphics.TOP | Graphics.LEFT);
			y += Fonts.boldSmallFont.getHeight();
		}
		g.setFont(Fonts.smallFont);
		// Wrapping to the width minus 10 leaves a margin, since text starts at x = 3.
		int len = getWidth() - 10;
		String[] lines = StringUtil.wrap(msg, Fonts.smallFont, len, len);
		for (int i = 0; i < lines.length; i++) {
	        g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
	        y += Fonts.smallFont.getHeight();
		}
		contentHeight += lines.length * Fonts.smallFont.getHeight();
		return y;
    }
        
	public void keyPressed(int keyCode) {
    	try {
			super.keyPressed(keyCode);
			int gameAction = getGameAction(keyCode);
    		// UP moves only while the offset is negative. A result above zero becomes 10, so -5
    		// goes to 5 and then to 10.
    		if (gameAction == Canvas.UP && scrollOffset < 0) {
    			scrollOffset += 10;
    			if (scrollOffset > 0) scrollOffset = 10;
    			repaint();
    			return;
    		} else if (gameAction == Canvas.DOWN && scrollOffset + contentHeight > viewHeight) {
    			scrollOffset -= 10;
    			repaint();
    		}
        } catch (Exception e) {}
	}
	
	/**
	 * Same scrolling as keyPressed, but the key is not passed to the base class.
	 */
	public void keyRepeated(int keyCode) {
    	try {
			int gameAction = getGameAction(keyCode);
    		if (gameAction == Canvas.UP && scrollOffset < 0) {
    			scrollOffset += 10;
    			if (scrollOffset > 0) scrollOffset = 10;
    			repaint();
    			return;
    		} else if (gameAction == Canvas.DOWN && (scrollOffset + contentHeight > viewHeight)) {
    			scrollOffset -= 10;
    			repaint();
    		}
        } catch (Exception e) {}
	}
}

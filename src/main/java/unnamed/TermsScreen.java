/*
 * Full-screen canvas that shows the user-agreement title and text and scrolls them in 10-pixel
 * steps with the up and down keys. Each paint recomputes contentHeight through drawTitleAndText,
 * and the key handlers compare it with canvasHeight to decide whether further scrolling is
 * allowed. The back command returns to the screen given to the constructor.
 */
package unnamed;

import com.alveren.ui.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TermsScreen extends Screen implements
        CommandListener {

    public final Font bodyFont;
    public Screen backScreen;
    public int scrollY = 10;
    public int canvasHeight = 300;
    public int contentHeight = 0;

    public TermsScreen(Screen backScreen) {
        this.backScreen = backScreen;
        setFullScreenMode(true);
        setCommandListener(this);
        addCommandItem(new CommandItem(GlobalState.backCommand, false));
        this.bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.canvasHeight = getHeight();

    }

    public final void commandAction(Command c, Displayable d) {
        if (GlobalState.backCommand == c) {
            GlobalState.display.setCurrent(this.backScreen);
        }
    }

    public final void paint(Graphics g) {
        try {
                int y=0;
                this.canvasHeight = getHeight();
                // contentHeight is reset before drawing so it reflects only this paint; with
                // scrollY at its initial 10, text starts at y 35.
                this.contentHeight = 0;
                    g.setColor(Colors.colorBackground);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    y = 30;
                y += this.scrollY - 5;
                g.setColor(Colors.colorDivider);
                g.setFont(this.bodyFont);
                y = this.drawTitleAndText(g, Messages.get("USERAGREEMENT_INFO_TITLE"), Messages.get("USERAGREEMENT_INFO_TEXT"), y);
           
           
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Commands and the overlay are painted even if drawing the text threw.
        super.paintCommands(g);
        super.paintOverlay(g);

    }

    private int drawTitleAndText(Graphics g, String title, String text, int y) {
        if (title != null) {
            g.setFont(Fonts.boldSmallFont);
            g.drawString(title, 3, y, Graphics.LEFT | Graphics.TOP);
            y += Fonts.boldSmallFont.getHeight();
        }
        g.setFont(Fonts.smallFont);
        // Text wraps to the width minus 10 pixels and is drawn from x 3.
        String lines[] = StringUtil.wrap(text, Fonts.smallFont, this.getWidth() - 10, getWidth() - 10);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 3, y, Graphics.LEFT | Graphics.TOP);
            y += Fonts.smallFont.getHeight();
        }
        // The title height is not counted, but ten extra line heights are: 20 lines of height 12
        // give a contentHeight of 360.
        this.contentHeight += (10 + lines.length) * Fonts.smallFont.getHeight();
        return y;
    }

    public final void keyPressed(int keyCode) {
        try {
            super.keyPressed(keyCode);
            int action = super.getGameAction(keyCode);
            if (action == Canvas.UP) {
                // Up scrolls only while scrollY is negative; stepping in tens from 10, it stops at
                // 0.
                if (this.scrollY < 0) {
                    this.scrollY += 10;
                    if (this.scrollY > 0) {
                        this.scrollY = 10;
                    }
                    this.repaint();
                }
            } else if (action == Canvas.DOWN) {
                // Down continues while the content overhangs the canvas: with contentHeight 360
                // and canvasHeight 300, scrollY goes 10, 0, -10 and so on down to -60, then stops.
                if (this.scrollY + this.contentHeight > this.canvasHeight) {
                    this.scrollY -= 10;
                    this.repaint();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same stepping as keyPressed but without calling super.keyPressed first; exceptions are
     * ignored.
     */
    public final void keyRepeated(int keyCode) {
        try {
            int action = super.getGameAction(keyCode);
            if (action == Canvas.UP) {
                if (this.scrollY < 0) {
                    this.scrollY += 10;
                    if (this.scrollY > 0) {
                        this.scrollY = 10;
                    }
                    this.repaint();
                }
            } else if (action == Canvas.DOWN) {
                if (this.scrollY + this.contentHeight > this.canvasHeight) {
                    this.scrollY -= 10;
                    this.repaint();
                }
            }
        } catch (Exception e) {
        }
    }
}

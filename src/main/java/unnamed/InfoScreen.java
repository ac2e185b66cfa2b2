/*
 * A full-screen text page with a single OK command, built on HelpScreen's header, scrollbar and
 * command painting. loadText fetches the text through an UnlimitedInfoRequest run by RemoteCaller.
 * paint wraps that text to the screen width and draws it shifted by the scroll offset. Until
 * loadText has stored text, paint draws only the background, commands, header and scrollbar. OK
 * leads to the bookshelf.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class InfoScreen
        extends HelpScreen implements CommandListener {
    public String text;
    public boolean firstPaint = true;

    public InfoScreen(Screen parentScreen) {
        super(parentScreen);
        setFullScreenMode(true);
        clearCommands();
        setCommandListener(this);
        CommandItem okItem = new CommandItem(false);
        okItem.addItem(new TextItem(GlobalState.okCommand.getLabel()));
        okItem.command = GlobalState.okCommand;
        addCommandItem(okItem);
    }

    public final void loadText() {
        UnlimitedInfoRequest request = new UnlimitedInfoRequest();
        RemoteCaller caller = new RemoteCaller();
        caller.call(request);
        text = request.info;
    }

    public final void paint(Graphics g) {
        try {
            // Runs once: it publishes the canvas width to GlobalState.screenWidth and loads the
            // player logo before any text is laid out.
            if (firstPaint) {
                GlobalState.screenWidth = getWidth();
                Icons.loadPlayerLogo();
                firstPaint = false;
            }
            this.viewHeight = getHeight() - 30;
            g.setColor(Colors.colorBackground);
            g.fillRect(0, 0, getWidth(), getHeight());
            // The first line is drawn 25 pixels down, plus the current scroll offset.
            int lineSpacing = 20 + super.scrollOffset + 5;
            g.setColor(Colors.colorDivider);
            g.setFont(super.smallFont);
            g.setFont(Fonts.boldSmallFont);
            g.setFont(Fonts.smallFont);
            if (text != null) {
                String[] lines = StringUtil.wrap(text, Fonts.smallFont, getWidth() - 10, getWidth() - 10);
                drawLines(g, 2, lineSpacing, lines);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        paintCommands(g);
        super.paintHeader(g);
        super.paintScrollbar(g);
    }

    private int drawLines(Graphics g, int x, int y, String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
            y += Fonts.smallFont.getHeight();
        }
        // The content height counts 20 extra lines beyond the text; for example, 10 lines of a
        // 12-pixel font give (20 + 10) * 12 = 360 for the scrollbar.
        super.contentHeight = (20 + lines.length) * Fonts.smallFont.getHeight();
        return y;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Every command resets the scroll offset to 10 before the OK check.
        super.scrollOffset = 10;
        if (command == GlobalState.okCommand) {
            Alveren.getInstance().displayMyBookshelf();
        }
    }
}

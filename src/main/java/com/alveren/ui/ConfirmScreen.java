package com.alveren.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.Colors;
import unnamed.CommandItem;
import unnamed.Fonts;
import unnamed.StringUtil;

/** A question or notice with up to two soft keys: ok on the left, cancel on the right. */
public class ConfirmScreen extends Screen {
    public String title;
    public String message;
    public Displayable previous;

    /**
     * ok becomes the left soft key and cancel the right one. With only cancel, setRightCommand
     * adds an empty left key so cancel still shows on the right.
     */
    public ConfirmScreen(String title, String message, Command ok, Command cancel, Displayable previous) {
        this.title = title;
        this.message = message;
        this.previous = previous;
        setFullScreenMode(true);
        if (ok != null) {
            addCommandItem(new CommandItem(ok, false));
        }
        if (cancel != null) {
            setRightCommand(new CommandItem(cancel, false));
        }
    }

    /** Replaces the message and shows it at once: the caller then blocks on the network. */
    public void setStatusText(String text) {
        message = text;
        repaint();
        // Paints before returning; repaint alone would wait until the blocking call finishes.
        serviceRepaints();
    }

    public void paintList(Graphics g) {
        g.setColor(Colors.colorBackground);
        g.fillRect(0, 0, getWidth(), getHeight());
        int y = 22;
        g.setColor(Colors.colorDivider);
        if (title != null) {
            g.setFont(Fonts.boldSmallFont);
            g.drawString(title, 3, y, Graphics.TOP | Graphics.LEFT);
            y += Fonts.boldSmallFont.getHeight() + 4;
        }
        if (message != null) {
            g.setFont(Fonts.smallFont);
            // Wraps to the screen width less 10 px; lines are drawn down from below the title.
            String[] lines = StringUtil.wrap(message, Fonts.smallFont, getWidth() - 10, getWidth() - 10);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 3, y, Graphics.TOP | Graphics.LEFT);
                y += Fonts.smallFont.getHeight();
            }
        }
    }
}

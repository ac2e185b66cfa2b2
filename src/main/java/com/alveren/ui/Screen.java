package com.alveren.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Colors;
import unnamed.CommandItem;
import unnamed.Fonts;
import unnamed.GlobalState;
import unnamed.Icons;
import unnamed.ItemList;
import unnamed.KeyCodes;
import unnamed.Messages;

/**
 * The base of the app's full-screen canvases: its own soft-key bar (the first soft key left, the second right),
 * the right soft key's popup menu, a header, and a busy/status box.
 */
public class Screen extends Canvas {
    /** Displayable's own listener is private, so the screen keeps its own. */
    public CommandListener commandListener;

    /** CommandItems: inMenu false are soft keys, inMenu true are menu entries. */
    public ItemList commandItems = new ItemList();

    public CommandItem selectedEntry;

    public boolean simpleMode;

    public boolean persistent;

    public boolean showNavigation;

    public boolean busy;

    public String statusText;

    public boolean menuOpen;

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        commandListener = listener;
    }

    public void commandAction(Command c, Displayable d) {
    }

    public void addCommandItem(CommandItem item) {
        commandItems.add(item);
    }

    /**
     * Menu entries appear in the order they are added.
     */
    public void addMenuEntry(CommandItem item, boolean selected) {
        item.inMenu = true;
        commandItems.add(item);
    }

    /**
     * Removes only the first entry that is this same object; null or an absent item changes
     * nothing.
     */
    public void removeCommandItem(CommandItem item) {
        for (int i = 0; i < commandItems.size; i++) {
            if (commandItems.get(i) == item) {
                commandItems.remove(i);
                return;
            }
        }
    }

    public void clearCommands() {
        commandItems.clear();
        selectedEntry = null;
        menuOpen = false;
    }

    /** @return the n-th soft key (0 left, 1 right), null if there is none */
    private CommandItem softKey(int n) {
        for (int i = 0; i < commandItems.size; i++) {
            CommandItem item = (CommandItem) commandItems.get(i);
            // Soft keys are counted in list order, skipping menu entries: the first is left, the
            // second right, and any further ones are never shown.
            if (!item.inMenu && n-- == 0) {
                return item;
            }
        }
        return null;
    }

    /**
     * The new left key goes to the front of the list so it counts as soft key 0; the other items
     * keep their order. With null, only the removal happens, and the former right key becomes the
     * left one.
     */
    public void setLeftCommand(CommandItem item) {
        removeCommandItem(softKey(0));
        if (item != null) {
            item.inMenu = false;
            ItemList rest = commandItems;
            commandItems = new ItemList();
            commandItems.add(item);
            for (int i = 0; i < rest.size; i++) {
                commandItems.add(rest.get(i));
            }
        }
    }

    /**
     * Replaces the second soft key; without a left key, a placeholder is added first so the item
     * stays second.
     */
    public void setRightCommand(CommandItem item) {
        removeCommandItem(softKey(1));
        if (item != null) {
            item.inMenu = false;
            if (softKey(0) == null) {
                addCommandItem(new CommandItem(false)); // an empty left soft key keeps the item on the right
            }
            addCommandItem(item);
        }
    }

    private ItemList menuEntries() {
        ItemList entries = new ItemList();
        for (int i = 0; i < commandItems.size; i++) {
            CommandItem item = (CommandItem) commandItems.get(i);
            if (item.inMenu) {
                entries.add(item);
            }
        }
        return entries;
    }

    /**
     * Does nothing without a listener or a command.
     */
    private void fire(Command command) {
        if (commandListener != null && command != null) {
            commandListener.commandAction(command, this);
        }
    }

    public void goBack() {
        fire(GlobalState.backCommand);
    }

    /** Shows or hides the busy box; not busy also clears the status text. */
    public void setBusy(boolean busy) {
        this.busy = busy;
        if (!busy) {
            statusText = null;
        }
        repaint();
    }

    public void refresh() {
        repaint();
    }

    public void setStatusText(String text) {
        statusText = text;
        repaint();
    }

    /**
     * Status text takes precedence over the loading message.
     */
    public void paintStatus(Graphics g) {
        if (statusText != null) {
            drawMessage(g, statusText);
        } else if (busy) {
            drawMessage(g, Messages.get("LOADING"));
        }
    }

    public void drawMessage(Graphics g, String message) {
        g.setFont(Fonts.smallFont);
        GlobalState.drawTextBox(g, message, 8, getHeight() / 2 - Fonts.smallFont.getHeight());
    }

    /**
     * Order matters: content first, then the soft-key bar and menu, then the header and status box
     * on top.
     */
    public void paint(Graphics g) {
        paintList(g);
        paintCommands(g);
        paintOverlay(g);
    }

    public void paintList(Graphics g) {
    }

    public void paintCommands(Graphics g) {
        paintContent(g, 0);
    }

    /** Paints the soft-key bar slid down by offset pixels, and the open menu. */
    public void paintContent(Graphics g, int offset) {
        Font font = Fonts.boldSmallFont;
        // The bar is the font height plus 4 px, e.g. a 14 px font gives an 18 px bar at the
        // bottom.
        int barHeight = font.getHeight() + 4;
        int y = getHeight() - barHeight + offset;
        g.setColor(Colors.colorDivider);
        g.fillRect(0, y, getWidth(), barHeight);
        g.setFont(font);
        g.setColor(Colors.colorWhite);
        CommandItem left = softKey(0);
        if (left != null && left.command != null) {
            g.drawString(left.command.getLabel(), 3, y + 2, Graphics.TOP | Graphics.LEFT);
        }
        CommandItem right = softKey(1);
        // While there are menu entries, the right key shows MENU and opens the menu instead of
        // firing its own command.
        String rightLabel = menuEntries().size > 0 ? Messages.get("MENU")
                : right != null && right.command != null ? right.command.getLabel() : null;
        if (rightLabel != null) {
            g.drawString(rightLabel, getWidth() - 3, y + 2, Graphics.TOP | Graphics.RIGHT);
        }
        if (menuOpen) {
            paintMenu(g, y);
        }
    }

    private void paintMenu(Graphics g, int bottom) {
        ItemList entries = menuEntries();
        int height = 0;
        for (int i = 0; i < entries.size; i++) {
            height += ((CommandItem) entries.get(i)).getHeight() + 4;
        }
        // The menu sits just above the bar, each entry taking its height plus 4 px, and is clamped
        // to the top of the screen.
        int y = Math.max(0, bottom - height - 2);
        g.setColor(Colors.colorBackground);
        g.fillRect(4, y, getWidth() - 8, height + 2);
        g.setColor(Colors.colorSilver);
        g.drawRect(4, y, getWidth() - 9, height + 1);
        for (int i = 0; i < entries.size; i++) {
            CommandItem entry = (CommandItem) entries.get(i);
            int h = entry.getHeight() + 4;
            if (entry == selectedEntry) {
                g.setColor(Colors.colorLight);
                g.fillRoundRect(6, y + 1, getWidth() - 12, h, 10, 10);
                g.setColor(Colors.colorSilver);
                g.drawRoundRect(6, y + 1, getWidth() - 12, h, 10, 10);
            }
            entry.draw(g, 9, y + 3);
            y += h;
        }
    }

    public void paintHeader(Graphics g) {
        if (Icons.headerImage != null) {
            g.drawImage(Icons.headerImage, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void paintOverlay(Graphics g) {
        paintHeader(g);
        paintStatus(g);
    }

    public void paintScrollbar(Graphics g) {
        g.setColor(Colors.colorSilver);
        g.drawLine(getWidth() - 2, 20, getWidth() - 2, getHeight() - Fonts.boldSmallFont.getHeight() - 6);
    }

    /**
     * getGameAction can throw for a code it does not map; the action then stays 0.
     */
    protected void keyPressed(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        ItemList entries = menuEntries();
        if (menuOpen) {
            // Falls back to the first entry when the selection is not among the entries.
            int index = 0;
            for (int i = 0; i < entries.size; i++) {
                if (entries.get(i) == selectedEntry) {
                    index = i;
                }
            }
            if (action == UP || action == DOWN) {
                // Moves with wraparound: adding size-1 steps back one, so with 3 entries UP from 0
                // gives 2.
                index = (index + (action == UP ? entries.size - 1 : 1)) % entries.size;
                selectedEntry = (CommandItem) entries.get(index);
            } else if (action == FIRE || keyCode == -5 || keyCode == -6) {
                // FIRE, -5 or -6 closes the menu and fires the selected entry.
                menuOpen = false;
                fire(((CommandItem) entries.get(index)).command);
            } else if (keyCode == -7 || KeyCodes.isSpecialKey(keyCode)) {
                // -7 or a special key closes the menu without firing.
                menuOpen = false;
            }
        } else if (keyCode == -6) {
            // -6 fires the left soft key and -7 the right one.
            CommandItem left = softKey(0);
            if (left != null) {
                fire(left.command);
            }
        } else if (keyCode == -7) {
            // Menu entries take precedence over the right key. The selection is kept between
            // openings, and the first entry is chosen only when none is. Without a right key, -7
            // goes back.
            CommandItem right = softKey(1);
            if (entries.size > 0) {
                menuOpen = true;
                if (selectedEntry == null) {
                    selectedEntry = (CommandItem) entries.get(0);
                }
            } else if (right != null) {
                fire(right.command);
            } else {
                goBack();
            }
        } else if (KeyCodes.isSpecialKey(keyCode)) {
            goBack();
        }
        // Repaints after every key, handled or not.
        repaint();
    }
}

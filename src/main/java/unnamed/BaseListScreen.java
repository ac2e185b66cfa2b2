/*
 * Shows a full-screen list of MenuItems. Exactly one item is selected and expanded at a time.
 * Painting stacks an optional title, a wrapped description and the rows from the top down, and
 * outlines the selected row. Up and Down keys move the selection with wrap-around, and Fire sends
 * GlobalState.selectCommand to the command listener. Each paint stores the position of every row
 * it draws, and pointerPressed hit-tests taps against those stored positions, so taps only line up
 * after at least one paint.
 */
package unnamed;

import com.alveren.ui.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BaseListScreen extends Screen {

    public String description;
    public ItemList items=new ItemList();
    public int selectedIndex;
    /**
     * Space kept free at the bottom of the list when deciding which rows fit. The constructor
     * replaces 35 with 15% of the screen height.
     */
    public int scrollOffset=35;

    public BaseListScreen(String description) {
        super();
        // The cast truncates; a screen 220 px high gives (int)33.0 = 33.
        scrollOffset=(int)(.15*GlobalState.screenHeight);
        this.description = description;

        setFullScreenMode(true);
    }

    public void onEnter() {

    }

    public final void addItem(MenuItem item) {
        // The first item added starts expanded, so it matches the default selectedIndex of 0;
        // later adds leave the selection alone.
        if (items.size == 0) {
            item.setExpanded(true);
        }
        items.add(item);
    }

    public final void clearItems() {
        items.clear();
        // Resets the selection and repaints; over an empty list the expand loop does nothing.
        setSelectedIndex(0);

    }

    public final MenuItem getItem(int i) {
        return (MenuItem) items.get(i);
    }

    public final int getItemCount() {
        return items.size;
    }

    public final BaseItem getSelectedItem() {
        // Returns null for an empty list; otherwise selectedIndex must be in range or get throws.
        if (items.size > 0)
            return (BaseItem) items.get(selectedIndex);
        return null;
    }

    public final void setSelectedIndex(int i) {
        selectedIndex = i;
        for (int index = 0; index < items.size; index++) {
            MenuItem o = (MenuItem) items.get(index);
            // Expands only the item at i and collapses every other; an out-of-range i collapses
            // them all.
            o.setExpanded(i == index);
        }
        repaint();
    }

    /**
     * Estimates how far the row at index sits above the selection: (selectedIndex - index) rows of
     * this row's height, plus the selected row's height. The row is visible if that fits within
     * displayHeight - scrollOffset. Example: displayHeight 200 and scrollOffset 30 give a limit of
     * 170. With rows 20 high, a selected row 40 high and selection 6, row 0 gives 6*20+40 = 160
     * and is visible; with selection 8 it gives 200 and is hidden. Rows below the selection get a
     * negative first term.
     */
    public final boolean isItemVisible(int index, int displayHeight) {


        int rb = displayHeight - scrollOffset;
        int h;
        BaseItem current = getSelectedItem();
        h = ((BaseItem) items.get(index)).getHeight();
        int i;


        i = (selectedIndex - index) * h + current.getHeight();

        if (i > rb) {
            return false;
        }
        return true;

    }

    /**
     * @param g
     *            A graphics object used for painting the list
     */
    public void paintList(Graphics g) {
        // Content starts 18 px down, leaving a strip at the top of the canvas.
        this.paintContent(g, 0, 18, this.getWidth(), this.getHeight() - 18);
    }

    public void paintContent(Graphics g, int x, int y, int width, int height) {

        // Background
        g.setColor(Colors.colorBackground);
        g.fillRect(x, y, width, height);

        // Title
        Font titleFont = Fonts.boldSmallFont;
        // Screens 128 px wide or narrower use the plain small font for the title.
        if (GlobalState.screenWidth <= 128)
            titleFont = Fonts.smallFont;
        g.setFont(titleFont);
        g.setColor(Colors.colorDivider);
        // A null or empty title draws nothing and does not move y.
        if (getTitle() == null || getTitle().equals(""))
            ;
        else {

            // The title is drawn first in the background colour one pixel lower, then in the
            // divider colour on top, which gives a shadow.
            g.setColor(Colors.colorBackground);
            g.drawString(getTitle(), 3, y + 6, Graphics.LEFT | Graphics.TOP);

            g.setColor(Colors.colorDivider);
            g.drawString(getTitle(), 3, y + 5, Graphics.LEFT | Graphics.TOP);

            g.setFont(Fonts.smallFont);
            // Advances by the bold font height even when the narrow-screen branch drew the title
            // in the plain font.
            y = y + Fonts.boldSmallFont.getHeight() + 5;

        }
        g.setColor(Colors.colorDivider);

        // Description
        if (description != null) {
            String lines[] = StringUtil.wrap(description, Fonts.smallFont,
                    this.getWidth() - 15, this.getWidth() - 15);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], x + 3, y, Graphics.LEFT | Graphics.TOP);
                y += Fonts.smallFont.getHeight();
            }
            // After the loop, y sits one line below the last wrapped line. Take that line back and
            // add the bold height plus 10. Example: small 12, bold 14, two lines from y=30 end at
            // 54, then 54-12+24 = 66.
            y = y - Fonts.smallFont.getHeight()
                    + (Fonts.boldSmallFont.getHeight() + 10);
        } else
            y = y + 5;

        // Items
        for (int i = 0; i < items.size; i++) {
            MenuItem item = (MenuItem) items.get(i);

            // Hidden rows are skipped without moving y, so the first visible row is drawn at the
            // top of the item area.
            if (!(isItemVisible(i, GlobalState.listHeight))) {
                continue;
            }
            int ih = item.getHeight();

            boolean selected = i == selectedIndex;

            if (item.visible) {
                if (selected) {
                    g.setColor(Colors.colorLight);

                    // The highlight starts 3 px above the row and is ih+2 tall; the outline below
                    // uses the same box.
                    g.fillRoundRect(x + 2, y - 3, width - 4, ih + 2, 10, 10);

                }

                // Expandable items wider than the screen are forced into the expanded state.
                if (item.expandable) {
                    int w = item.width();
                    if (w > this.getWidth()) {
                        item.expanded = true;
                    }
                }
            }
            item.draw(g, x + 5, y);
            // Bounds are stored for pointerPressed; rows skipped this paint keep their previous
            // bounds.
            item.boundsY = y - 3;
            item.boundsX = x + 2;
            if (selected) {
                g.setColor(Colors.colorBackground);
                // Clears the left and right margins around the selected row so that content drawn
                // past them is covered before the outline goes on.
                g.fillRect(0, y, x + 2, ih + 1);
                g.fillRect(width - 3, y, 4, ih + 1);

                g.setColor(Colors.colorSilver);
                g.drawRoundRect(x + 2, y - 3, width - 4, ih + 2, 10, 10);

            }
            // One pixel of gap between rows.
            y += ih + 1;

        }

        // Draw commands
        g.setColor(Colors.colorRed);
        this.paintCommands(g);
    }

    public void keyPressed(int keyCode) {
        try {
            // While the menu is open, it gets the keys.
            if (menuOpen) { super.keyPressed(keyCode); return; } // the open menu takes the keys
            MenuItem selected = null;

            // 1000 matches no game action, so if getGameAction throws the key is tested only
            // against its raw code.
            int gameAction = 1000;
            try {
                gameAction = this.getGameAction(keyCode);
            } catch (Exception ex) {
            }
            if (items.size > 0) {
                selected = (MenuItem) items.get(selectedIndex);
            }
            // The press collapses the current row, then steps with wrap-around until it reaches a
            // visible item, and expands that item. On an empty list selected is null, so the first
            // line throws and the outer catch ends the handling.
            if (gameAction == Canvas.DOWN) {
                selected.collapse();
                MenuItem m = null;
                while (!(m = selectNext()).visible)
                    ;
                m.expand();
            } else if (gameAction == Canvas.UP) {
                selected.collapse();
                MenuItem m = null;
                while (!(m = selectPrevious()).visible)
                    ;
                m.expand();
            } else if (gameAction == Canvas.FIRE || keyCode == -5
                    || keyCode == Canvas.KEY_NUM5) {
                super.commandListener.commandAction(GlobalState.selectCommand, this);
            }

            super.keyPressed(keyCode);
            repaint(0, 0, this.getWidth(), this.getHeight());
        } catch (Exception ex) {
        }

    }

    /**
     * Empty, so holding a key does not keep moving the selection.
     */
    public void keyRepeated(int keyCode) {
    }

    public final MenuItem selectPrevious() {
        // From index 0 this wraps to the last item; for example, size 4 gives (4) - 1 = 3.
        selectedIndex = (selectedIndex == 0 ? items.size : selectedIndex) - 1;
        return (MenuItem) items.get(selectedIndex);
    }

    public final MenuItem selectNext() {
        // From the last item this wraps to 0.
        selectedIndex = (selectedIndex == items.size - 1) ? 0 : selectedIndex + 1;
        return (MenuItem) items.get(selectedIndex);
    }

    public void pointerPressed(int x, int y) {

        ItemList list = items;
        for (int i = 0; i < list.size; i++) {
            MenuItem item;
            item = (MenuItem) list.get(i);
            int x1 = item.boundsX;
            int y1 = item.boundsY;
            int h = item.getHeight();

            setStatusText(x + " : " + y);
            // Tests the tap against the stored top-left corner of the row, with item.width() as
            // the right-hand limit. A hit selects the row and replays key -5 to fire the select
            // command. Taps that miss every row go to the base Screen.
            if (x >= x1 && x <= item.width() && y >= y1 && y <= y1 + h) {

                setSelectedIndex(i);

                keyPressed(-5);
                return;
            }
        }
        super.pointerPressed(x, y);
    }

}

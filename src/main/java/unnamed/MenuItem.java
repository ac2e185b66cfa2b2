package unnamed;

import com.alveren.ui.Screen;

import javax.microedition.lcdui.Graphics;

/** A row of a list or menu: its items (icon, then text) on one line, its sub-items on a second line when expanded. */
public class MenuItem extends BaseItem {
    public ItemList items = new ItemList();
    public ItemList subItems = new ItemList();
    public Screen screen;
    public boolean visible = true;
    public boolean expandable;
    public boolean expanded;
    public int boundsX;
    public int boundsY;

    public MenuItem(Screen screen) {
        this(null, screen);
    }

    public MenuItem(String name, Screen screen) {
        super(name);
        this.screen = screen;
    }

    public final void addItem(BaseItem item) {
        items.add(item);
    }

    public final void addSubItem(BaseItem item) {
        subItems.add(item);
        // Any sub-item makes the row expandable; nothing resets it.
        expandable = true;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final void expand() {
        expanded = true;
    }

    public final void collapse() {
        expanded = false;
    }

    private static int lineHeight(ItemList line) {
        int h = 0;
        // The tallest item sets the line height; an empty line is 0.
        for (int i = 0; i < line.size; i++) {
            h = Math.max(h, ((BaseItem) line.get(i)).getHeight());
        }
        return h;
    }

    private static int lineWidth(ItemList line) {
        int w = 0;
        for (int i = 0; i < line.size; i++) {
            // Each item adds a 3-pixel gap after it, the last one too: widths 16 and 40 give 62.
            w += ((BaseItem) line.get(i)).width() + 3;
        }
        return w;
    }

    private static void drawLine(ItemList line, Graphics g, int x, int y, int h) {
        for (int i = 0; i < line.size; i++) {
            BaseItem item = (BaseItem) line.get(i);
            // Items are centred vertically in the line, rounding down.
            item.draw(g, x, y + (h - item.getHeight()) / 2);
            x += item.width() + 3;
        }
    }

    public int getHeight() {
        int h = lineHeight(items);
        if (expanded && subItems.size > 0) {
            h += lineHeight(subItems);
        }
        return h;
    }

    public int width() {
        // With more than one item, sub-items are indented by the first item's width plus 3, e.g.
        // 19 after a 16-pixel icon.
        int indent = items.size > 1 ? ((BaseItem) items.get(0)).width() + 3 : 0;
        return Math.max(lineWidth(items), expanded ? indent + lineWidth(subItems) : 0);
    }

    public void draw(Graphics g, int x, int y) {
        int h = lineHeight(items);
        drawLine(items, g, x, y, h);
        if (expanded && subItems.size > 0) {
            int indent = items.size > 1 ? ((BaseItem) items.get(0)).width() + 3 : 0;
            // The sub-line starts right below the first line.
            drawLine(subItems, g, x + indent, y + h, lineHeight(subItems));
        }
    }
}

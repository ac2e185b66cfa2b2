/*
 * Abstract base for drawable list entries: subclasses report their size and draw themselves at a
 * given position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseItem
{
    public String name;

    public int height;

    public boolean selected;

    public Object data;

    public BaseItem(String name)
    {
        this.name = name;
    }

    public abstract int width();

    public abstract int getHeight();

    public abstract void draw(Graphics g, int x, int y);
}

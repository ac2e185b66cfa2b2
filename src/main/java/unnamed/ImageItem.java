package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image in a row of a list or menu. */
public final class ImageItem extends BaseItem {
    public Image image;

    /**
     * A null image is allowed: it measures zero by zero and draws nothing.
     */
    public ImageItem(Image image) {
        super("");
        this.image = image;
    }

    public final int width() {
        return image == null ? 0 : image.getWidth();
    }

    public final int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    public final void draw(Graphics g, int x, int y) {
        if (image != null) {
            // Anchored at its top-left corner.
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}

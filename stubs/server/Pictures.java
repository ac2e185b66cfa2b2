/*
 * Part of the stand-in for the store's HTTP server (see StandInServer): draws the pictures the real
 * server would have had as files: book covers, comic strips and the campaign image, as PNG (javax.imageio).
 * Text is drawn when the JVM has a font; without one the picture is still made, without the text.
 */
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class Pictures {

    static final int COVER_SIDE = 96, PANEL_WIDTH = 170, STRIP_HEIGHT = 200;

    private Pictures() {
    }

    /** A cover: a coloured square (colour from the id) with the title and a second line. */
    static byte[] cover(String title, String second, int id) {
        BufferedImage im = new BufferedImage(COVER_SIDE, COVER_SIDE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.getHSBColor((id * 37 % 360) / 360f, 0.55f, 0.55f));
        g.fillRect(0, 0, COVER_SIDE, COVER_SIDE);
        g.setColor(Color.WHITE);
        g.drawRect(3, 3, COVER_SIDE - 7, COVER_SIDE - 7);
        int y = text(g, title, 8, 20, COVER_SIDE - 16, 12, true);
        text(g, second, 8, y + 6, COVER_SIDE - 16, 10, false);
        return png(im, g);
    }

    /** Strip number of an issue: one row of equal panels, each with series, issue, strip and panel number. */
    static byte[] strip(String series, String issue, int strip, int strips, int panels) {
        int count = Math.max(1, panels);
        BufferedImage im = new BufferedImage(count * PANEL_WIDTH, STRIP_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, im.getWidth(), STRIP_HEIGHT);
        for (int p = 0; p < count; p++) {
            int x = p * PANEL_WIDTH;
            g.setColor(Color.getHSBColor(((strip * 5 + p) * 29 % 360) / 360f, 0.25f, 1f));
            g.fillRect(x + 4, 4, PANEL_WIDTH - 8, STRIP_HEIGHT - 8);
            g.setColor(Color.BLACK);
            g.drawRect(x + 4, 4, PANEL_WIDTH - 9, STRIP_HEIGHT - 9);
            g.drawOval(x + PANEL_WIDTH / 2 - 25, 95, 50, 50);
            int y = text(g, series, x + 12, 24, PANEL_WIDTH - 24, 13, true);
            y = text(g, issue, x + 12, y + 2, PANEL_WIDTH - 24, 11, false);
            text(g, "Strip " + strip + " av " + strips + ", ruta " + (p + 1), x + 12, STRIP_HEIGHT - 14, PANEL_WIDTH - 24,
                    10, false);
        }
        return png(im, g);
    }

    /** The image of a campaign page. */
    static byte[] banner(String title, String second) {
        BufferedImage im = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(200, 40, 60));
        g.fillRect(0, 0, 160, 60);
        g.setColor(Color.WHITE);
        int y = text(g, title, 10, 24, 140, 15, true);
        text(g, second, 10, y + 2, 140, 11, false);
        return png(im, g);
    }

    /** Draws text word-wrapped to the width; returns the y below it. */
    private static int text(Graphics2D g, String text, int x, int y, int width, int size, boolean bold) {
        if (text == null || text.length() == 0) {
            return y;
        }
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, bold ? Font.BOLD : Font.PLAIN, size));
            List<String> lines = new ArrayList<String>();
            String line = "";
            for (String word : text.split(" ")) {
                String longer = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && g.getFontMetrics().stringWidth(longer) > width) {
                    lines.add(line);
                    line = word;
                } else {
                    line = longer;
                }
            }
            lines.add(line);
            for (String l : lines) {
                g.drawString(l, x, y);
                y += size + 2;
            }
        } catch (Throwable noFont) {
            y += size + 2; // a JVM without fonts: the picture stays without its text
        }
        return y;
    }

    private static byte[] png(BufferedImage im, Graphics2D g) {
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(im, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

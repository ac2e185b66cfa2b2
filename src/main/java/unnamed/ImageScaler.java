/*
 * Scales an image to a new size by nearest-neighbour sampling of its ARGB pixels, returning a new
 * image that keeps alpha.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageScaler {

	private static int[] resample(final int[] input, final int iw,
			final int ih, final int ow, final int oh) {
		final int[] output = new int[ow * oh];

		for (int y = 0; y < oh; y++) {
			// Each output pixel copies the source pixel at the truncated proportional position:
			// with iw 4 and ow 2, output x 0 and 1 read source x 0 and 2.
			final int ycoord = (y * ih) / oh;
			final int yrow = ycoord * iw;
			final int yrowo = y * ow;

			for (int x = 0; x < ow; x++) {
				final int xcoord = (x * iw) / ow;
				output[yrowo + x] = input[yrow + xcoord];
			}
		}

		return output;
	}

	public static Image scaleImage(final Image image, final int newWidth,
			final int newHeight) {
		final int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image
				.getHeight());
		return Image.createRGBImage(resample(pixels, image.getWidth(), image
				.getHeight(), newWidth, newHeight), newWidth, newHeight, true);
	}

}

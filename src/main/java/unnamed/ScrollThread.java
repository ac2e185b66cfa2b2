/*
 * Moves a horizontal offset back and forth every 1.5 s and repaints the screen after each change,
 * so a screen can slide content that is too wide into view.
 */
package unnamed;

import com.alveren.ui.Screen;

public final class ScrollThread extends Thread {

	public Screen screen;
	public int offset;
	public int maxOffset;

	public ScrollThread(int offset, int maxOffset, Screen screen) {
		super();
		this.offset = offset;
		this.maxOffset = maxOffset;
		this.screen = screen;
	}

	public void run() {
		int i = 0;
		// i only takes the values 0 and 1, so the loop keeps alternating.
		while (i == 0 || i == 1) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException ex) {
			}
			if (i == 0) {
				i = 1;
				// Right-aligns the content with a 4 px margin; a screen 176 wide and maxOffset 200
				// give 176-200-4 = -28.
				offset = GlobalState.screenWidth - maxOffset - 4;
			} else {
				i = 0;
				offset = 0;
			}
			screen.repaint();
			screen.serviceRepaints();
		}
		offset = 0;
	}

}

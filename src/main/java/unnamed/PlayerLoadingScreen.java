/*
 * Shows a progress screen while a background thread starts the player's stream fetch and waits for
 * PlayerManager.startOffset to reach 22200, then opens the player for the product. If the
 * audiobook info has not been shown yet and no start product is set, loading waits until the user
 * presses OK, which records the info as shown and starts the thread. The screen and its thread
 * share the canceled and progress flags and the thread reference t. Cancel sets canceled, releases
 * the manager the thread fetched, and returns to the main menu. paint draws the bar from the
 * global progress value that the thread updates.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.pojos.Product;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Screen displayed while the beginning of the book is loaded
 */
public final class PlayerLoadingScreen extends Screen
        implements CommandListener {

    public Product product;
    // thread that waits for buffer fetch
    public LoadingThread t;
    // whether user pressed cancel or not
    public boolean canceled = false;
    /**
     * False while waiting for the user's OK; both painting and starting the load check it.
     */
    public boolean progress = true;

    /**
     *
     * Creates a new loading screen for the given book.
     *
     */
    public PlayerLoadingScreen(Product product, String title, Canvas parent) {

        this.product = product;
        // The OK command is added and loading held back only when the info was never shown and
        // GlobalState.startProductId is negative; otherwise only cancel is offered and loading may
        // start at once.
        if (RecordStoreManager.hasShownAudiobookInfo() == false) {
            if (GlobalState.startProductId < 0) {
                addCommandItem(new CommandItem(GlobalState.okCommand, false));
                progress = false;
            }
        }
        addCommandItem(new CommandItem(GlobalState.cancelCommand, false));
        setCommandListener(this);
        setFullScreenMode(true);
        // Resets the shared progress so the bar starts empty.
        GlobalState.resetProgress();
    }

    //-----------------------------------------------------------------------------------
    /**
     * Starts loading the beginning of a book before showing the player screen
     */
    public final void startLoading() {
        // Guards against a second loader; t is set back to null in the thread's finally block, so
        // loading can be started again after a run ends.
        if (progress == true && t == null) {
            t = new LoadingThread();
            t.start();
        }
    }

    // Waits until the initial buffer is fetched and then opens the player screen
    final class LoadingThread extends Thread {

        public PlayerManager manager = null;

        public final void run() {
            try {

                // Uses whichever PlayerManager the application currently holds, so it must be set
                // before startLoading is called.
                manager = Alveren.getInstance().getPlayerManager();
                
                manager.startStreamFetch();

                // Polls every 200 ms until the offset reaches 22200 or the user cancels; for
                // example an offset of 11100 sets progress to 0.5.
                while (PlayerManager.startOffset < 22200 && !canceled) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }

                    GlobalState.setProgress(PlayerManager.startOffset / 22200.0);
                    repaint();
                    serviceRepaints();
                }
                if (!canceled) {
                    // Rechecks both flags so that a cancel during the last sleep does not open the
                    // player.
                    if (progress == true) {
                        Alveren.getInstance().showPlayerScreen(product);
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                t = null;

            }
        }

        public final void releaseManager() {
            if (manager != null) {
                // Called from the UI thread on cancel, so it may run while run is still looping.
                manager.release();
            }
        }
    }

    public final void paint(Graphics g) {
        try {
            super.paint(g);
            // Vertical centre minus half a bold line and 10 pixels; half of that value becomes the
            // top of the text box.
            int y = (getHeight() / 2) - (Fonts.boldSmallFont.getHeight() / 2) - 10;
            int left = y / 2;
            int width = getWidth();
            int height = getHeight();

            g.setColor(Colors.colorBackground);
            g.fillRect(0, Icons.headerImage.getHeight() + 1, width, height);
            g.setColor(Colors.colorDivider);

            if (progress == true) {
                left = GlobalState.drawTextBox(g, Messages.getWithArg("FETCH", product.title), 5, left) + 5;
                g.drawRect(10, left, getWidth() - 20, 10);
                int longWidth = getWidth() - 25;
                // The fill spans progress times (width - 25); at width 240 and progress 0.5 that
                // is 215 * 0.5, or 107 pixels.
                int progressWidth = new Double(GlobalState.getProgress() *
                        longWidth).intValue();
                g.fillRect(12, left + 2, progressWidth, 6);
            } else {
                // With no progress bar the info text starts near the top, at 15 + 15 pixels.
                left = 15;
            }

            g.setFont(Fonts.smallFont);
            GlobalState.drawTextBox(g, Messages.get("AUDIOBOOK_INFO"), 5,
                    left + 15);

            paintCommands(g);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void commandAction(Command cmd, Displayable arg1) {
        if (cmd == GlobalState.cancelCommand) {

            // Set before releasing so the polling loop stops; t is copied to a local because the
            // loader may null it at any moment.
            canceled = true;
            LoadingThread thread = t;
            if (thread != null) {
                thread.releaseManager();
            }
            Alveren.getInstance().displayMainMenu();
        } else if (cmd == GlobalState.okCommand) {

            // Recording the info as shown skips the OK prompt on later loads; progress must be
            // true before startLoading or it does nothing.
            RecordStoreManager.markAudiobookInfoShown();
            progress = true;
            startLoading();

        }
    }
}

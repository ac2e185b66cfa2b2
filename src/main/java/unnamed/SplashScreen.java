/*
 * Shows the start-up splash and drives loading on a worker thread while a second thread repaints
 * every 100 ms until the worker clears loadingThread. The worker loads the category register or
 * downloads the catalog, loads or downloads comics, loads owned products and then runs the
 * start-up TaskChain. It adds 0.10 to the shared progress after each stage. Any failure that
 * escapes a stage is reported and replaced by a network error screen that sends its commands back
 * here. Commands received here exit the app, update it, or open the main menu.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The splash screen displayed at application start
 */
public final class SplashScreen extends Screen implements CommandListener {

    public Thread loadingThread;
    public int progressX = 12;
    public Image background = null;

    //-----------------------------------------------------------------------------------
    /**
     * Sets up the cancel command of the splash screen
     *
     */
    public final void initMenu() {

        // Builds the cancel entry by hand with the cancel command's label; cancel exits the app in
        // commandAction.
        final CommandItem cmd = new CommandItem(false);
        cmd.addItem(new TextItem(GlobalState.cancelCommand.getLabel()));
        cmd.command = GlobalState.cancelCommand;
        super.setCommandListener(this);
        addCommandItem(cmd);
        setFullScreenMode(true);
        repaint();
    }

    //-----------------------------------------------------------------------------------
    public final void startLoading() {
        loadingThread = new Thread(new Runnable() {

            // Keeps a handle to the outer screen for the error path.
            public SplashScreen splash = SplashScreen.this;

            public final void run() {
                try {


                    GlobalState.addProgress(0.10D);

                    try {
                        Catalog catalog = Catalog.getInstance();
                        // If the stored category register cannot be loaded, the catalog is
                        // downloaded instead.
                        catalog.loadCategoryRegister();
                    } catch (Exception e1) {
                        Catalog catalog = Catalog.getInstance();
                        catalog.downloadCatalog();
                    }

                    GlobalState.addProgress(0.10D);

                    try {
                        // Opening with create set to false fails when the store is missing, and
                        // that failure leads to a download instead of a local load.
                        RecordStore recordStore = RecordStore.openRecordStore("RS_COMICS_DB", false);
                        recordStore.closeRecordStore();
                        Catalog.getInstance().loadComics();
                    } catch (Exception e) {
                        try {
                            Catalog.getInstance().downloadComics();
                        } catch (Exception e1) {
                            // A failed comics download is reported and rethrown, so the outer
                            // catch shows the network error screen.
                            GlobalState.reportErrorWithNumber(e1.getMessage());
                            throw e1;
                        }
                    }

                    GlobalState.addProgress(0.10D);
                    Catalog.getInstance().loadOwnedProducts();

                    // Runs the start-up chain on this worker thread, so the final progress step
                    // comes after it returns.
                    SplashScreen.continueStartup(SplashScreen.this);
                    GlobalState.addProgress(0.10D);


                } catch (Exception ex) {
                    GlobalState.reportErrorWithNumber(ex.getMessage());
                    ex.printStackTrace();
                    final Screen error = Alveren.getNetworkErrorScreen(splash);
                    error.setCommandListener(splash);
                    GlobalState.display.setCurrent(error);
                } finally {
                    // Clearing the reference stops the repaint thread at its next check.
                    loadingThread = null;
                }
            }
        });
        loadingThread.start();
        (new Thread(new Runnable() {

            public final void run() {
                while (true) {
                    // Repaints every 100 ms for as long as the loader is running.
                    if (loadingThread != null) {
                        repaint();
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException ex) {
                        }
                    } else {
                        break;
                    }
                }
            }
        })).start();
    }

    //-----------------------------------------------------------------------------------
    public final void commandAction(Command command, Displayable displayable) {
        // Reports the label of every command received.
        GlobalState.reportError("Alveren.HOST: " + command.getLabel());

        if (GlobalState.confirmCommand == command
                || GlobalState.cancelCommand == command) {
            // Both confirm, from the error screen, and cancel, from the splash menu, exit the
            // application.
            Alveren.getInstance().destroyApp(true);
        } else if (GlobalState.yesCommand == command) {
            try {
                Alveren.getInstance().updateApp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (GlobalState.noCommand == command) {
            Alveren.getInstance().displayMainMenu();
        }
    }

    public final void paint(Graphics g) {
        // Publishes the current screen size for other code to read.
        GlobalState.screenWidth = getWidth();
        GlobalState.screenHeight = getHeight();

        // The background and, with an unlimited subscription, the colour and header image are set
        // up only on the first paint.
        if (background == null) {
            if (GlobalState.hasUnlimitedSubscription()) {
                // On screens narrower than 150 pixels the splash image is scaled to the full
                // screen.
                if (getWidth() < 150) {
                    background = ImageScaler.scaleImage(Icons.splashImage, getWidth(), getHeight());
                } else {
                    background = Icons.splashImage;
                }
                Colors.colorBackground = 0xe4dfe0;
                try {
                    Icons.headerImage = Image.createImage("/icons/Player_Storytel.png");
                    if (Icons.headerImage.getWidth() > getWidth()) {
                        // A header wider than the screen is scaled to screen width and made 5
                        // pixels shorter.
                        Icons.headerImage = ImageScaler.scaleImage(Icons.headerImage, getWidth(), Icons.headerImage.getHeight() - 5);
                    }
                } catch (Exception e) {
                }
            } else {
                if (getWidth() < 150) {
                    background = ImageScaler.scaleImage(Icons.splashImage, getWidth(), getHeight());
                } else {
                    background = Icons.splashImage;
                }
            }
        }

        g.setColor(Colors.colorBackground);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(background, getWidth() / 2 - background.getWidth() / 2,
                getHeight() / 2 - background.getHeight() / 2,
                (Graphics.LEFT | Graphics.TOP));

        g.setFont(Fonts.smallFont);
        g.setColor(Colors.colorDivider);
       int progressBottom = 75;
        int copyrightBottom = 40;
        if (getWidth() < 130) {
            progressBottom = 35;
            copyrightBottom = 15;
        }
        g.drawString(GlobalState.progressMessage, 20, getHeight() - progressBottom, (Graphics.BOTTOM | Graphics.LEFT));
        g.drawString("\u00a9 Acme Media 2007 version 2.4.3", 5, getHeight() - copyrightBottom, (Graphics.BOTTOM | Graphics.LEFT));

// Progress bar
        int w = getWidth() - 20;
        int h = 10;
        int x = 10;
        int y = getHeight() - progressBottom;
        g.setColor(Colors.colorDivider);
        g.drawRoundRect(
                x, y,
                w, h,
                10, 10);
        g.setColor(Colors.colorDivider);
        int longWidth = getWidth() - 25;
        // The bar fills progress times (width - 25); at width 176 and progress 0.4 that is 151 *
        // 0.4, or 60 pixels.
        Double tmpProgress = new Double(GlobalState.getProgress() * longWidth);
        g.fillRoundRect(
                progressX, y + 2,
                tmpProgress.intValue(), 6,
                10, 10);

        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        int headerHeight = Icons.headerImage.getHeight();
        int softKeyTop = getHeight() - f.getHeight() - 2;
        int listTop = headerHeight + 2;
        int softKeyHeight = getHeight() - softKeyTop;
        int reservedHeight = listTop + softKeyHeight;
        // The list height is the screen height minus header plus 2 and soft-key bar plus 2; for
        // example height 220, header 30 and font 14 give 220 - 32 - 16 = 172.
        GlobalState.listHeight = getHeight() - reservedHeight;
        paintCommands(g);
    }

//-----------------------------------------------------------------------------------
    private void openNext() {
        try {
            TaskChain startupTask = new TaskChain(this);
            // If the start-up chain fails, the error is reported and the main menu is shown.
            startupTask.executeChain();
        } catch (Exception e1) {
            GlobalState.reportErrorWithNumber(e1.getMessage());
            e1.printStackTrace();
            Alveren.getInstance().displayMainMenu();
        }
    }

    public static void continueStartup(SplashScreen s) {
        // Entry point the loading thread uses to start the task chain for this screen.
        s.openNext();
    }
}

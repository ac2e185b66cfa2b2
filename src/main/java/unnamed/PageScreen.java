/*
 * Shows a server-driven campaign as a series of pages, each fetched by a remote call and drawn as
 * an optional image above wrapped text. loadPage runs a PageLoader thread and polls until it
 * finishes, so each call blocks its caller. The loader stores the page text, image, page count and
 * campaign id, and rebuilds the next and cancel buttons from the labels the server sends.
 * commandAction moves step from page to page; after the last page it shows the campaign products
 * or applies the returned configuration, depending on the campaign mode the pages set. The cancel
 * path raises a confirmation whose commands come back to this same listener.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.remote.CampaignProducts;
import com.alveren.ui.ConfirmScreen;
import com.alveren.ui.Screen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the campaign pages fetched from the server, one page at a time.
 */
public final class PageScreen extends HelpScreen implements CommandListener {

    /** Construct the screen and load the first page. */
    public PageScreen(Screen previousScreen) {
        super(previousScreen);
        setFullScreenMode(true);
        clearCommands();
        setCommandListener(this);
        // Loads page 0 synchronously and leaves step at 1, so the first next command asks for page
        // 1.
        loadPage(step++);
        setBusy(false);
        // Stores the current time and the last update time under two record store keys before the
        // first paint.
        RecordStoreManager.saveToStore("1", String.valueOf(System.currentTimeMillis()));
        RecordStoreManager.saveToStore("16", String.valueOf(GlobalState.lastUpdateTime));
        repaint();
    }

    /**
     * Paint the page image and text.
     */
    public final void paint(Graphics g) {
        try {
            // Lay out and load the icons on the first paint.
            if (needsLayout) {
                // Runs once, because the flag is cleared below, so later repaints keep the width
                // recorded here.
                GlobalState.screenWidth = getWidth();
                Icons.loadPlayerLogo();
                needsLayout = false;
            }
            // Leaves 30 pixels of the height out of the visible content area.
            viewHeight = (getHeight() - 30);

            g.setColor(Colors.colorBackground);
            g.fillRect(0, 0, getWidth(), getHeight());
            // Set initial y position
            int y = 20 + scrollOffset + 5;
            g.setColor(Colors.colorDivider);
            g.setFont(smallFont);
            g.setFont(Fonts.boldSmallFont);
            g.setFont(Fonts.smallFont);

            String[] textLines;
            if (image != null) {
                // Text starts below the image: a 60-pixel image with scrollOffset 10 puts the
                // first line at 25 + 10 + 65 = 100. The image itself is drawn at a fixed y of 30
                // and does not move with the scroll.
                y += image.getHeight() + 5;
                g.drawImage(image, getWidth() / 2, 30, Graphics.TOP | Graphics.HCENTER);
                g.setColor(Colors.colorBlack);
            }
            // Wraps to 10 pixels less than the screen width, and the lines are drawn from x 2.
            textLines = StringUtil.wrap(text, Fonts.smallFont, getWidth() - 10, getWidth() - 10);
            y = drawLines(g, 2, y, textLines);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Commands, scrollbar and overlay sit outside the try, so they are painted even when
        // drawing the page failed.
        paintCommands(g);
        super.paintScrollbar(g);
        super.paintOverlay(g);
    }

    /**
     * Draws each line one small-font height below the previous one and returns the y after the
     * last line. contentHeight adds 20 line heights to the lines drawn: 5 lines in a 12-pixel font
     * give (20 + 5) * 12 = 300.
     */
    private int drawLines(Graphics g, int x, int y, String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
            y += Fonts.smallFont.getHeight();
        }
        contentHeight = (20 + lines.length) * Fonts.smallFont.getHeight();

        return y;
    }

    /**
     * Downloads the image at the given URL into the page image, on the
     * calling thread.
     */
    private void fetchImage(final String url) {
        // Because run is called below instead of start, the download completes before this method
        // returns, and image already holds the result, or null on failure.
        Thread temp = new Thread() {

            public String imageUrl;

            {
                imageUrl = url;
            }

            /**
             * Run the thread to download the pictures.
             */
            public final void run() {
                image = download(imageUrl);
            }

            /**
             * Download an image from a given URL and return the image object that
             * can be drawn onto the canvas.
             */
            private Image download(String url) {
                HttpConnection con = null;
                InputStream is = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    con = (HttpConnection) Connector.open(url);
                    // Reads in 512-byte chunks and pauses 100 ms after each, so a 5120-byte image
                    // takes at least about one second.
                    byte data[] = new byte[512];
                    int bytesRead = 0;
                    int totalBytes = 0;
                    is = con.openInputStream();
                    while ((bytesRead = is.read(data, 0, data.length)) != -1) {
                        totalBytes += bytesRead;
                        baos.write(data, 0, bytesRead);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    con.close();
                    is.close();
                    // totalBytes equals the buffered length, so the whole download is decoded.
                    return Image.createImage(baos.toByteArray(), 0, totalBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a connection error or undecodable data, leaves the page
                    // without an image.
                    return null;
                } finally {
                    try {
                        baos.close();
                    } catch (Exception e) {
                    //ignore
                    }
                    // is is still null if opening failed; the resulting exception is swallowed
                    // like any other close failure.
                    try {
                        is.close();
                    } catch (Exception e) {
                    //ignore
                    }
                }
            }
        };
        temp.run();
        return;
    }

    /** Message sent from screen after a user command. */
    public final void commandAction(Command c, Displayable d) {
        System.out.println(new StringBuffer().append("COMMAND: ").append(c.getLabel()).toString());
        // Every command resets the scroll position to 10, so a newly loaded page is shown from its
        // start.
        scrollOffset = 10;
        if (c == nextCommand) {
            setBusy(true);
            System.out.println(new StringBuffer().append("STEP: ").append(step).toString());
            System.out.println(new StringBuffer().append("NUMBEROF: ").append(pageCount).toString());
            // step is the index of the next page. With pageCount 3, the constructor loaded page 0,
            // the next two commands load pages 1 and 2, and the third, with step equal to 3, ends
            // the campaign.
            if (step < pageCount) {
                loadPage(step++);
            } else if (step == pageCount) {
                // The mode comes from the code of the last page fetched; with any other value the
                // screen stays as it is.
                if (PlayerStatus.getCampaignMode() == 0) {
                    CampaignProducts campaignRequest = new CampaignProducts();
                    RemoteCaller caller = new RemoteCaller();
                    caller.call(campaignRequest);
                    Alveren.getInstance().displayCampaignPrograms(campaignRequest);
                } else if (PlayerStatus.getCampaignMode() == 1) {
                    // Handle registration.
                    CampaignInfoRequest campaignRequest = new CampaignInfoRequest(PlayerStatus.getCampaignId());
                    RemoteCaller caller = new RemoteCaller();
                    caller.call(campaignRequest);
                    // Apply the returned configuration and go to the main menu.
                    applyConfig(campaignRequest.info);
                    Alveren.getInstance().displayMainMenu();
                }
            }
            setBusy(false);
        } else if (c == cancelCommand) {
            setBusy(true);
            GlobalState.unlimitedStatus = 0;
            Icons.loadPlayerLogo();
            String message = Messages.get("CAMPAIGN_CANCEL");
            int sectionId = RecordStoreManager.getStoppedSectionId();
            ConfirmScreen confirm = null;
            // With a stopped audiobook section, the confirm gets this class's own okCommand, which
            // the last branch below turns into resuming that section; otherwise the shared
            // okCommand leads to the categories.
            if (sectionId > 0) {
                message = message + Messages.get("CAMPAIGN_LISTEN");
                confirm = new ConfirmScreen("info", message, okCommand, GlobalState.cancelCommand, this);
            } else {
                confirm = new ConfirmScreen("info", message, GlobalState.okCommand, GlobalState.cancelCommand, this);
            }
            // Routes the confirm screen's commands back into this method.
            confirm.setCommandListener(this);
            GlobalState.display.setCurrent(confirm);
            setBusy(false);
        } else if (c == GlobalState.okCommand) {
            setBusy(true);
            Alveren.getInstance().displayCategories();
            setBusy(false);
        } else if (c == GlobalState.confirmCommand || c == GlobalState.cancelCommand) {
            setBusy(true);
            Alveren.getInstance().displayMainMenu();
            setBusy(false);
        } else if (c == okCommand) {
            // User likes to listen to the audiobook.
            int currentSection = RecordStoreManager.getStoppedSectionId();
            setStatusText(Messages.get("DOWNLOAD_TITLE"));
            AudioBooks.startAudioBook(this, currentSection, RecordStoreManager.getStopIndexById(currentSection));
        }
    }

    /**
     * Expects at least two newline-separated integers: the first becomes the unlimited status, the
     * second the number of selectable books, so "1\n3" gives 1 and 3. A non-numeric line throws
     * NumberFormatException before the campaign status is reset.
     */
    private static void applyConfig(String config) {
        String[] temp = StringUtil.split(config, '\n');
        int index = Integer.parseInt(temp[0]);
        GlobalState.unlimitedStatus = index;
        index = Integer.parseInt(temp[1]);
        GlobalState.selectableBooks = index;
        // Set campaign mode to main program mode
        PlayerStatus.setCampaignStatus(0);

        // Load main program icons.
        Icons.loadPlayerLogo();
    }

    /**
     * Blocks the calling thread, polling every 100 ms, until the loader reports finished, so the
     * page fields and buttons are in place when this returns.
     */
    private void loadPage(final int index) {
        // Fetches the page and sets up its commands; waited for by polling "finished".
        class PageLoader extends Thread {

            public int page;
            public boolean finished;

            {
                finished = false;
                page = index;
            }

            public final void run() {
                try {
                CampaignPageRequest campaignRequest = new CampaignPageRequest(page);
                RemoteCaller caller = new RemoteCaller();
                caller.call(campaignRequest);
                // Set app mode for resolving extra remote calls
                PlayerStatus.setCampaignMode(campaignRequest.code);
                text = campaignRequest.text;
                // A page that starts with an image tag is split: the URL runs from the eleventh
                // character up to the first quote followed by '>', and the text keeps what follows
                // the first '>'. For <img src="u">Hi the URL is u and the text is Hi.
                if (text.startsWith("<img")) {
                    String imageUrl = text.substring(10, text.indexOf("\">"));
                    text = text.substring(text.indexOf(">") + 1, text.length());
                    System.out.println(imageUrl);
                    // The image is downloaded on this loader thread, since fetchImage runs its
                    // download inline.
                    PageScreen.loadImage(PageScreen.this, imageUrl);
                } else {
                    // A page without an image clears the previous page's image.
                    image = null;
                }
                pageCount = campaignRequest.pageCount;
                PlayerStatus.setCampaignId(campaignRequest.nextStep);
                // Old buttons are removed before new ones are added, so one next button and at
                // most one cancel button are shown.
                removeCommandItem(nextButton);
                removeCommandItem(cancelButton);
                nextCommand = new Command(campaignRequest.nextLabel, Command.ITEM, 1);
                // Without a cancel label, any earlier cancel command is kept and its button is
                // added again below.
                if (campaignRequest.cancelLabel != null) {
                    cancelCommand = new Command(campaignRequest.cancelLabel, Command.ITEM, 1);
                }
                nextButton = new CommandItem(false);
                TextItem nextLabel = new TextItem(nextCommand.getLabel());
                nextButton.addItem(nextLabel);
                nextButton.command = nextCommand;
                addCommandItem(nextButton);
                if (cancelCommand != null) {
                cancelButton = new CommandItem(false);
                TextItem cancelLabel = new TextItem(cancelCommand.getLabel());
                cancelButton.addItem(cancelLabel);
                cancelButton.command = cancelCommand;
                addCommandItem(cancelButton);
                }
                // Counts pages whose loading reached this point.
                maxPage++;
                } finally {
                    // Set in finally so the polling loop in loadPage ends even when the request
                    // throws.
                    finished = true;
                }
            }
        }
        PageLoader t = new PageLoader();
        t.start();
        while (!t.finished) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /** Loads the image at the given URL into the given screen. */
    public static void loadImage(final PageScreen screen, final String imageUrl) {
        screen.fetchImage(imageUrl);
    }
    // The text of the current page.
    public String text;
    // The number of pages loaded.
    public int maxPage;
    // The next page to load.
    public int step = 0;
    // The number of pages.
    public int pageCount;
    // Keeps track of resizing needs.
    public boolean needsLayout = true;
    // Image shown above the text, if any.
    public Image image;
    // Commands
    public Command nextCommand;
    public Command cancelCommand;
    public CommandItem nextButton;
    public CommandItem cancelButton;
    /**
     * Created once for the class; the cancel branch passes it to the confirm screen only when
     * there is a stopped section to resume.
     */
    public static final Command okCommand = new Command(Messages.get("OK"), Command.ITEM, 1);
}

/*
 * Application-wide static state and helpers shared by the screens. It holds the shared Command
 * objects, which listeners compare by reference; the current Display; the screen size; the
 * subscriber number; and a progress value with its message. The menu helpers build CommandItem
 * rows from an icon and a command's label. addMainMenuItems decides which rows appear from
 * campaign status, subscription state, owned products, update availability and the stored SMS
 * answer. The network helpers post error text to the host's /error path, fetch a URL body as a
 * String, and look up the subscriber number through RemoteCaller.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.Screen;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlobalState {
    public static boolean busy = false;
    public static long lastUpdateTime = 0L;

    public static int startProductId = -1;
    public static boolean startWholeBook = false;
    /**
     * Any value above zero counts as an active unlimited subscription in hasUnlimitedSubscription;
     * zero or negative counts as none.
     */
    public static int unlimitedStatus = 0;
    public static int selectableBooks = 0;
    public static int listHeight = 0;

    /**
     * Holds category labels that isUnlimitedCategory matches exactly; each entry is cast to
     * String, so anything stored here must be a String.
     */
    public static ItemList unlimitedCategories = new ItemList();

    public static String appVersion;

    public static String debugLog = "";
    /**
     * getProfileIndex returns one of these two values, depending on whether the device reports a
     * 1.0 configuration.
     */
    public static int legacyConfigValue = 0;
    public static int modernConfigValue = 1;
    /**
     * Set to the canvas width by InfoScreen on its first paint; drawTextBox takes its wrap and box
     * widths from this value.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /**
     * Raised by addProgress and addProgressWithMessage without any upper bound; only setProgress
     * caps it at 1.0.
     */
    public static double progress = 0.0D;
    public static String progressMessage = Messages.get("LOADING");
    public static double freePrice = 0.0D;

    /**
     * Listeners test these commands with ==, so commands with the same label are still distinct:
     * okCommand, confirmCommand and acknowledgeCommand all show the OK text, yet a check against
     * okCommand never matches the other two.
     */
    public static final Command yesCommand = new Command(Messages.get("YES"), Command.ITEM, 1);
    public static final Command noCommand = new Command(Messages.get("NO"), Command.ITEM, 1);
    public static final Command selectCommand = new Command(Messages.get("SELECT"), Command.ITEM, 1);
    public static final Command backCommand = new Command(Messages.get("BACK"), Command.CANCEL, 1);
    public static final Command chooseCommand = new Command(Messages.get("CHOOSE"), Command.CANCEL, 1);
    public static final Command fetchProgramsCommand = new Command(Messages.get("FETCH_PROGRAMS"), Command.ITEM, 1);
    public static final Command fetchComicsCommand = new Command(Messages.get("FETCH_COMICS"), Command.ITEM, 1);
    public static final Command myProgramsCommand = new Command(Messages.get("MY_PROGRAMS"), Command.ITEM, 1);
    public static final Command myBookshelfCommand = new Command(Messages.get("MY_BOOKSHELF"), Command.ITEM, 1);
    public static final Command myComicsCommand = new Command(Messages.get("MY_COMICS"), Command.ITEM, 1);
    public static final Command deleteProgramCommand = new Command(Messages.get("DELETE_PROGRAM"), Command.ITEM, 1);
    public static final Command menuCommand = new Command(Messages.get("MENU"), Command.ITEM, 1);
    public static final Command exitCommand = new Command(Messages.get("EXIT"), Command.ITEM, 1);
    public static final Command goToPlayerCommand = new Command(Messages.get("GO_TO_PLAYER"), Command.ITEM, 1);
    public static final Command goToPositionCommand = new Command(Messages.get("GO_TO_POSIITON"), Command.ITEM, 1);

    public static final Command tipAFriendCommand = new Command(Messages.getWithArg("TIP_A_FRIEND", ""), Command.ITEM, 1);
    public static final Command aboutCommand = new Command(Messages.get("ABOUT"), Command.ITEM, 1);
    public static final Command acceptSmsCommand = new Command(Messages.get("ACCEPT_SMS"), Command.ITEM, 1);
    public static final Command settingsCommand = new Command(Messages.get("SETTINGS"), Command.ITEM, 1);
    public static final Command informationCommand = new Command(Messages.get("INFORMATION"), Command.ITEM, 1);
    public static final Command accountInfoCommand = new Command(Messages.get("ACCOUND_INFO"), Command.ITEM, 1);

    public static final Command cancelCommand = new Command(Messages.get("CANCEL"), Command.ITEM, 1);
    public static final Command okCommand = new Command(Messages.get("OK"), Command.ITEM, 1);
    public static final Command confirmCommand = new Command(Messages.get("OK"), Command.ITEM, 1);
    public static final Command buyCommand = new Command(Messages.get("BUY"), Command.ITEM, 1);
    public static final Command acceptCommand = new Command(Messages.get("YES"), Command.ITEM, 1);
    public static final Command agreeCommand = new Command(Messages.get("YES"), Command.ITEM, 1);
    public static final Command navigateAudioCommand = new Command(Messages.get("NAVIGATE_AUDIO"), Command.ITEM, 1);
    public static final Command sleepAudioCommand = new Command(Messages.get("SLEEP_AUDIO"), Command.ITEM, 1);
    public static final Command minimizeCommand = new Command(Messages.get("MINIMIZE"), Command.ITEM, 1);

    public static final Command acknowledgeCommand = new Command(Messages.get("OK"), Command.ITEM, 1);
    /**
     * A few labels, such as this one and termsCommand and updateSoftwareCommand below, are literal
     * strings rather than entries looked up through Messages.
     */
    public static final Command mainMenuCommand = new Command("Huvudmeny", Command.ITEM, 1);
    public static final Command buyUnlimitedCommand = new Command(Messages.get("BUY_UNLiMiTED"), Command.ITEM, 1);
    public static final Command unlimitedInfoCommand = new Command(Messages.get("UNLiMiTED_INFO"), Command.ITEM, 1);
    public static final Command campaignCommand = new Command(Messages.get("COMMAND_CAMPAIGN"), Command.ITEM, 1);
    public static final Command selectStripCommand = new Command(Messages.get("SELECT_STRIP"), Command.ITEM, 1);

    public static final Command termsCommand = new Command("Se användarvilkor", Command.ITEM, 1);

    public static final Command updateSoftwareCommand = new Command("Uppdatera Sagobox-mjukvaran", Command.ITEM, 1);
    public static final Command addToMyProductsCommand = new Command(Messages.get("ADD_TO_MY_PRODUCTS"), Command.ITEM, 1);
    public static final Command stopAndBuyCommand = new Command(Messages.get("STOP_AND_BUY"), Command.ITEM, 1);
    public static final Command fetchCommand = new Command(Messages.get("FETCH_AGAIN"), Command.ITEM, 1);
    public static final Command buyNowCommand = new Command(Messages.get("BUY_NOW"), Command.ITEM, 1);

    /**
     * A number containing "IPX" is treated as no valid number. The default contains it, so
     * hasValidNumber tries a lookup until a real number has replaced it.
     */
    public static String subscriberNumber = "00000000NOIPX";
    public static String networkErrorMessage = "";

    public static Display display;

    /**
     * For example, a configuration of "CLDC-1.0" contains "1.0" and yields legacyConfigValue (0 by
     * default), while "CLDC-1.1" yields modernConfigValue (1 by default).
     */
    public static int getProfileIndex() {
        String configuration = System.getProperty("microedition.configuration");
        return configuration.indexOf("1.0") != -1 ? legacyConfigValue : modernConfigValue;
    }

    /**
     * Returns true at once when the stored number lacks the IPX marker. Otherwise it performs a
     * remote lookup and returns false if that lookup throws or if the fetched number still carries
     * the marker.
     */
    public static boolean hasValidNumber() {
        if (subscriberNumber.indexOf("IPX") != -1) {
            String retrievedNumber = null;
            try {
                retrievedNumber = fetchPhoneNumber();
            } catch (ApplicationException ex) {
                return false;
            }
            if (retrievedNumber.indexOf("IPX") != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The handler's msisdn is written into subscriberNumber before it is checked. A marked number
     * therefore stays in the field when the exception is thrown, and the number is saved to the
     * record store only when the check passes.
     */
    public static String fetchPhoneNumber() throws ApplicationException {
        RedirectHandler redirectHandler = new RedirectHandler();
        RemoteCaller remoteCaller = new RemoteCaller();
        remoteCaller.call(redirectHandler);
        subscriberNumber = redirectHandler.msisdn;
        if (subscriberNumber != null && subscriberNumber.indexOf("IPX") != -1) {
            throw new ApplicationException("Got a no IPX number");
        }
        RecordStoreManager.savePhoneNumber(subscriberNumber);
        return subscriberNumber;
    }

    /**
     * Draws a rounded box whose left edge is fixed at 2 and whose width is screenWidth - 5; only
     * the text uses x. The box starts one pixel above y. The method returns the y just below the
     * last line, so callers can stack content under it. For example, with 3 wrapped lines of a
     * 12-pixel font starting at y=50, the box is 38 pixels high and the method returns 86.
     */
    public static int drawTextBox(Graphics g, String text, int x, int y) {
        String[] lines = StringUtil.wrap(text, Fonts.smallFont, screenWidth - 30, screenWidth - 30);
        g.setColor(Colors.colorLight);
        g.fillRoundRect(2, y - 1, screenWidth - 5, Fonts.smallFont.getHeight() * lines.length + 2, 10,
                10);
        g.setColor(Colors.colorSilver);
        g.drawRoundRect(2, y - 1, screenWidth - 5, Fonts.smallFont.getHeight() * lines.length + 2, 10,
                10);
        g.setColor(Colors.colorDivider);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
            y += Fonts.smallFont.getHeight();
        }
        return y;
    }

    public static void addImageCommand(Screen screen, Image image, Command command) {
        addMenuItem(screen, image, command, false);
    }

    /**
     * The row's label is copied from the command at call time. A selected row is also stored as
     * the screen's selectedEntry, so it starts highlighted.
     */
    public static void addMenuItem(Screen screen, Image image, Command command, boolean selected) {
        CommandItem commandItem = new CommandItem(true);
        commandItem.addItem(new ImageItem(image));
        commandItem.addItem(new TextItem(command.getLabel()));
        commandItem.command = command;
        screen.addMenuEntry(commandItem, selected);
        if (selected) {
            screen.selectedEntry = commandItem;
        }
    }

    /**
     * Rows are appended in this fixed order, with the conditional ones skipped. My Bookshelf
     * appears when the user owns any product or issue, or has an unlimited subscription. The
     * accept-SMS row appears when no answer is stored or the stored answer is "false".
     */
    public static void addMainMenuItems(Screen screen) {
        if (PlayerStatus.getCampaignStatus() != 0) {
            addImageCommand(screen, Icons.highlightIcon, campaignCommand);
        }
        if (!hasUnlimitedSubscription()) {
            addImageCommand(screen, Icons.unlimitedIcon, buyUnlimitedCommand);
        }
        if (RecordStoreManager.hasOwnedProducts() || RecordStoreManager.hasOwnedIssue()
                || hasUnlimitedSubscription()) {
            addImageCommand(screen, Icons.bookshelfIcon, myBookshelfCommand);
        }
        addImageCommand(screen, Icons.audioIcon, fetchProgramsCommand);
        addImageCommand(screen, Icons.comicIcon, fetchComicsCommand);
        if (Alveren.initData.updateAvailable)
        {
            addImageCommand(screen, Icons.highlightIcon, updateSoftwareCommand);
        }
        addImageCommand(screen, Icons.tipsIcon, tipAFriendCommand);
        addImageCommand(screen, Icons.priceIcon, accountInfoCommand);
        addImageCommand(screen, Icons.infoIcon, aboutCommand);
        if (RecordStoreManager.loadSmsAnswer() == null
                || RecordStoreManager.loadSmsAnswer().equals("false")) {
            addImageCommand(screen, Icons.infoIcon, acceptSmsCommand);
        }
        addImageCommand(screen, Icons.minimizeIcon, minimizeCommand);
        addImageCommand(screen, Icons.exitIcon, exitCommand);

    }

    /**
     * The go-to-player row is added before the main menu rows, so while the player is on it is the
     * first entry.
     */
    public static void initScreen(Screen screen) {
        if (Alveren.getInstance().isPlayerOn()) {
            addImageCommand(screen, Icons.rightArrowIcon, goToPlayerCommand);
        }
        addMainMenuItems(screen);
    }

    /**
     * The prefixed message is built before the debug check, but nothing is sent unless
     * SERVER_DEBUG is set.
     */
    public static void reportErrorWithNumber(String message) {
        String fullMessage = "[" + subscriberNumber + "] -> " + message;
        if (!Alveren.SERVER_DEBUG) {
            return;
        }
        try {
            String errorUrl = "http://" + Alveren.HOST + "/error";
            HttpConnection conn = (HttpConnection) Connector.open(errorUrl);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("IF-Modified-Since", "16 March 2006 14:19:00 GMT");
            conn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
            conn.setRequestProperty("Content-Language", "sv");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // writeUTF prefixes the text with a two-byte length, so the body is not plain form
            // data. Any exception is printed and swallowed, so callers never see a failure.
            DataOutputStream dos = conn.openDataOutputStream();
            dos.writeUTF(fullMessage + "\r\n");
            dos.flush();
            dos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the message on every call, with the same request as reportErrorWithNumber but without
     * the subscriber prefix or the debug gate.
     */
    public static void reportError(String message) {
        try {
            String errorUrl = "http://" + Alveren.HOST + "/error";
            HttpConnection conn = (HttpConnection) Connector.open(errorUrl);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("IF-Modified-Since", "16 March 2006 14:19:00 GMT");
            conn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
            conn.setRequestProperty("Content-Language", "sv");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream dos = conn.openDataOutputStream();
            dos.writeUTF(message + "\r\n");
            dos.flush();
            dos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String httpGet(String url) throws ApplicationException {
        InputStream is = null;
        try {
            HttpConnection conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod("GET");
            is = conn.openInputStream();
            // Reads in 64-byte chunks until read returns 0 or less; a 150-byte body arrives as 64,
            // 64 and 22. The bytes are decoded with the platform's default encoding.
            byte[] temp = new byte[64];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int read;
            while ((read = is.read(temp, 0, temp.length)) > 0) {
                baos.write(temp, 0, read);
            }
            String result = new String(baos.toByteArray());
            conn.close();
            is.close();
            return result;
        } catch (Exception ex) {
            throw new ApplicationException(
                    "Problem calling: " + url);
        }
    }

    public static void addProgress(double d) {
        progress += d;
    }

    /**
     * Adds the increment and replaces the message shown with the progress; like addProgress, it
     * does not cap the value.
     */
    public static void addProgressWithMessage(double d, String message) {
        progress += d;
        progressMessage = message;
    }

    /**
     * Only values above 1.0 are capped, so 1.3 becomes 1.0; negative values are stored unchanged.
     */
    public static void setProgress(double p) {
        if (p > 1.0) {
            p = 1.0;
        }
        progress = p;
    }

    public static double getProgress() {
        return progress;
    }

    public static void resetProgress() {
        progress = 0.0;
    }

    public static boolean hasUnlimitedSubscription() {
        return unlimitedStatus > 0;
    }

    /**
     * A linear, case-sensitive search using equals; a null label finds no match and returns false.
     */
    public static boolean isUnlimitedCategory(String label) {
        for (int i = 0; i < unlimitedCategories.size; i++) {
            String stored = (String) unlimitedCategories.get(i);
            if (stored.equals(label)) {
                return true;
            }
        }
        return false;
    }

}

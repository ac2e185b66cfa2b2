/*
 * Runs the MIDlet lifecycle and routes the app's global commands. startApp clears the record
 * stores when the stored app version differs from the current one, then reads the application
 * properties and builds the server URLs from HOST. On first run it shows the user agreement and
 * internet access screens before the splash screen. After that it either resumes the screen saved
 * by pauseApp or fetches the subscriber number and initial client data, then passes control to the
 * splash screen. The static instance, URL fields and flags are shared with other screens, and each
 * navigation method releases any open comics screen before it switches the display.
 */
package com.alveren.midp;

import com.alveren.player.PlayerManager;
import com.alveren.playerui.PlayerScreen;
import com.alveren.playerui.comics.ComicsScreen;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;
import com.alveren.remote.CampaignProducts;
import com.alveren.remote.InitClientData;
import com.alveren.ui.ConfirmScreen;
import com.alveren.ui.Screen;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.RecordStoreManager;
import unnamed.MyComicsScreen;
import unnamed.ProductListScreen;
import unnamed.UserAgreementScreen;
import unnamed.Icons;
import unnamed.InternetAccessScreen;
import unnamed.BrowseScreen;
import unnamed.AlbumScreen;
import unnamed.MyBooksScreen;
import unnamed.Messages;
import unnamed.Audiobook;
import unnamed.SplashScreen;
import unnamed.CategoryMenu;
import unnamed.ChainedException;
import unnamed.GlobalState;
import unnamed.CampaignListScreen;
import unnamed.Catalog;
import unnamed.RemoteCaller;
import unnamed.ProductScreen;
import unnamed.PageScreen;
import unnamed.TipFriendForm;
import unnamed.HelpScreen;
import unnamed.SmsConsentScreen;
import unnamed.CardInfoForm;
import unnamed.TrackScreen;
import unnamed.SleepTimerScreen;
import unnamed.StripListScreen;

/**
 * Acts as the MIDlet and as the CommandListener for shared commands, so screens that use the
 * GlobalState commands with this listener end up in commandAction.
 */
public class Alveren extends MIDlet implements CommandListener {

    public PlayerScreen playerScreen;

    public PlayerManager playerManager;

    /**
     * Static and shared: clearComicScreen releases it and sets it to null, while destroyComicApp
     * releases it without clearing it.
     */
    public static ComicsScreen COMIC_SCREEN;

    /**
     * Set by pauseApp. When it is non-null, startApp shows it again and skips the phone-number
     * lookup and the init call.
     */
    public Displayable pausedDisplayable;

    /**
     * Every URL below and the update link in updateApp are built from this host, so it must be set
     * before startApp runs.
     */
    public static String HOST = "www.audiobooks.example";

    /**
     * Null until startApp assigns it, like the other URL fields below it.
     */
    public static String CONTENT_URL;

    public static String TRACKS_URL;

    public static String SMS_URL;

    public static String SURVEY_URL;

    public static String COVER_URL;

    public static String REMOVE_MY_PROGRAM;

    public static String GET_PROGRAM_INFO;
    
    public static String CHECK_CARD_URL;
    
    public static boolean SERVER_DEBUG = false;

    public static boolean isPlayerOn = false;

    /**
     * The three flags below are polled by the waiting loops in startApp: each loop ends when its
     * show flag turns false, and the accept flag decides whether startup goes on.
     */
    public static boolean showInternetAccessInfo = true;

    public static boolean showUserAgreement = true;

    public static boolean acceptUserAgreement = false;

    /**
     * When true, startApp uses SIMULATED_NUMBER instead of calling GlobalState.fetchPhoneNumber.
     */
    public static boolean SIMULATE_NUMBER = false;

    public static String SIMULATED_NUMBER = "46700000000";

    public BrowseScreen mainMenu;

    /**
     * Filled by RemoteCaller.call in startApp; its serverBusy and updateTime fields are copied
     * into GlobalState.
     */
    public static InitClientData initData;
    /**
     * Assigned only in startApp, so getInstance returns null until the first start.
     */
    private static Alveren instance;

    public Alveren() {
    }

    public void startApp() {
        // A null stored version means a first install, and it takes the same wipe path as a
        // version change. The comparison ignores case.
        String version = RecordStoreManager.loadAppVersion();
        Messages.language = getMyAppProperty("Country-Code", "sv");
        GlobalState.appVersion = getMyAppProperty("MIDlet-Version", "2.4.3");
        getMyAppProperty("Operator", "NONE");

        // a new application version starts from clean record stores
        if (version == null || !version.equalsIgnoreCase(GlobalState.appVersion)) {
            // The version is saved after the wipe, otherwise deleteAllStores would remove it
            // again.
            RecordStoreManager.deleteAllStores();
            RecordStoreManager.saveAppVersion(GlobalState.appVersion);
        }

        // Set early because getNetworkErrorScreen registers getInstance() as the listener, and it
        // can be reached later in this method.
        instance = this;
        String connectHelp;

        try {
            // The property value is used as a Messages key. If the lookup throws, the default
            // key's message is used instead.
            connectHelp = getMyAppProperty("Connect-Help", "COULD_NOT_CONTACT_SERVER");
            GlobalState.networkErrorMessage = Messages.get(connectHelp);
        } catch (Exception e) {
            GlobalState.networkErrorMessage = Messages.get("COULD_NOT_CONTACT_SERVER");
            e.printStackTrace();
        }
        // startApp adds 0.1 to the progress at four points, so the splash starts loading with 0.4
        // added in total.
        GlobalState.addProgress(0.1);

        String versionString = "version=" + GlobalState.appVersion;
        CONTENT_URL = "http://" + HOST + "/getContent.amr?" + versionString;
        TRACKS_URL = "http://" + HOST + "/tracks/getTracks?" + versionString + "&productid=";
        SMS_URL = "http://" + HOST + "/sms?";
        SURVEY_URL = "http://" + HOST + "/survey?";
        COVER_URL = "http://" + HOST + "/cover/getCover?" + versionString + "&productid=";
        REMOVE_MY_PROGRAM = "http://" + HOST + "/removeMyAudioBook";
        GET_PROGRAM_INFO = "http://" + HOST + "/programinfo?" + versionString + "&productid=";
        CHECK_CARD_URL ="http://" + HOST + "/addCard?"+ versionString + "&";

        // The display must be set before the agreement screens or any other setCurrent call in
        // this method.
        GlobalState.display = Display.getDisplay(this);

        Icons.loadIcons();

        try {

            // While the screen shows, the startup thread sleeps in 100 ms steps until the flag
            // drops.
            if (!RecordStoreManager.hasShownAgreement()) {
                UserAgreementScreen agreementScreen = new UserAgreementScreen();
                GlobalState.display.setCurrent(agreementScreen);
                while (showUserAgreement) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Declining ends the app before markAgreementShown, so the agreement appears again
                // on the next start.
                if (!acceptUserAgreement) {
                    destroyApp(true);
                    return;
                }

                InternetAccessScreen internetScreen = new InternetAccessScreen();
                GlobalState.display.setCurrent(internetScreen);
                while (showInternetAccessInfo) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Marked only after both screens finish. Any exception in this block skips the
                // mark and goes on to the splash screen.
                RecordStoreManager.markAgreementShown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SplashScreen splash = new SplashScreen();
        GlobalState.display.setCurrent(splash);

        GlobalState.addProgress(0.1);

        // On a resume, this reopens the player that pauseApp stopped.
        if (playerManager != null) {
            playerManager.reopenPlayer();
        }
        if (pausedDisplayable != null) {
            GlobalState.display.setCurrent(pausedDisplayable);
            return;
        }

        try {
            if (!SIMULATE_NUMBER) {
                // If fetching the number fails, the network error screen is shown and startup
                // stops there. Its confirm command exits the app.
                try {
                    GlobalState.subscriberNumber = GlobalState.fetchPhoneNumber();
                } catch (Exception e) {
                    displayNetworkError();
                    return;
                }
            } else {
                GlobalState.subscriberNumber = SIMULATED_NUMBER;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        GlobalState.addProgress(0.1);

        GlobalState.reportErrorWithNumber("PHONENUMBER::__ " + GlobalState.subscriberNumber);
        RemoteCaller caller = new RemoteCaller();
        initData = new InitClientData();
        // Only ChainedException is handled here, by showing the error screen and returning. Other
        // exceptions leave startApp.
        try {
            caller.call(initData);
        } catch (ChainedException e) {
            displayNetworkError();
            return;
        }

        GlobalState.addProgress(0.1);

        Icons.loadPlayerLogo();

        // Copied before initMenu and startLoading so that the splash screen works with the server
        // state just fetched.
        GlobalState.busy = initData.serverBusy;
        GlobalState.lastUpdateTime = initData.updateTime;
        splash.initMenu();
        splash.startLoading();
    }

    public void displayNetworkError() {
        // With a null parent the screen uses GlobalState.confirmCommand, which commandAction maps
        // to destroyApp, so confirming the error exits the app.
        ConfirmScreen errorScreen = getNetworkErrorScreen(null);
        GlobalState.display.setCurrent(errorScreen);
    }

    /**
     * Returns the default when the property is missing, empty or its lookup throws. For example,
     * an empty Country-Code gives "sv".
     */
    public String getMyAppProperty(String key, String defaultValue) {
        String value = null;

        try {
            value = getAppProperty(key);
            if ((value == null) || ("".equals(value))) {
                value = defaultValue;
            }
        } catch (Exception e) {
            value = defaultValue;
        }

        return value;
    }

    public static Alveren getInstance() {
        return instance;
    }

    public void updateApp() {
        try {
            GlobalState.reportError("Alveren.HOST: " + HOST);
            platformRequest("http://" + HOST + "/ipx");
            destroyApp(true);
        } catch (Exception e) {
            GlobalState.reportError("Catching exception :: " + e);
            e.printStackTrace();
        }
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public PlayerScreen getPlayerScreen() {
        return playerScreen;
    }

    public void setPlayerManager(PlayerManager playerManager) {
        this.playerManager = playerManager;
    }

    /**
     * Releases the player and drops the reference so it can be collected. Later calls do nothing
     * until setPlayerManager is called again.
     */
    public void destroyPlayerManager() {
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
            System.gc();
        }
    }

    public void showPlayer() {
        if (playerScreen != null) {
            GlobalState.display.setCurrent(playerScreen);
        }
    }

    public void displayCategories() {

        clearComicScreen();

        GlobalState.display.setCurrent(CategoryMenu.getInstance());
    }

    /**
     * The comics screen is released before its reference is dropped, and System.gc() is then
     * suggested to free its memory.
     */
    private static void clearComicScreen() {
        if (COMIC_SCREEN != null) {
            COMIC_SCREEN.release();
            COMIC_SCREEN = null;
            System.gc();
        }
    }

    public void addToMyProducts(int id) {
        try {

            Integer product = new Integer(id);
            Catalog.ownedIds.add(product);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the id as owned, then adds the catalog product to Catalog.products only if no entry
     * has the same title. Matching is by title rather than id, and each entry is cast to
     * Audiobook. Any exception is printed and the method returns, so ownedIds may already include
     * the id.
     */
    public void addToMyProducts(Section section) {
        try {

            Integer product = new Integer(section.id);
            Catalog.ownedIds.add(product);
            Product thisProduct = Catalog.getInstance().findBook(section.id);

            boolean isOld = false;
            for (int i = 0; i < Catalog.products.size; i++) {
                Audiobook book = (Audiobook) Catalog.products.get(i);

                if (book.title.equals(thisProduct.title))
                    isOld = true;
            }
            if (!isOld) {
                Catalog.getInstance().products.add(thisProduct);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayComics() {

        clearComicScreen();

        isPlayerOn = false;

        AlbumScreen albumScreen = new AlbumScreen(null, Messages.get("COMICS"));
        GlobalState.display.setCurrent(albumScreen);

    }

    /**
     * Unlike displayComics, this also releases the player manager before it opens the owned-comics
     * list.
     */
    public void displayMyComics(Screen backScreen) throws Exception {

        clearComicScreen();

        destroyPlayerManager();

        isPlayerOn = false;

        MyComicsScreen myComicsScreen = new MyComicsScreen(backScreen);
        GlobalState.display.setCurrent(myComicsScreen);
    }

    public void displayMyPrograms() {
        clearComicScreen();

        ProductListScreen productListScreen = new ProductListScreen(Messages.get("MY_PROGRAMS"));
        productListScreen.loadItems();
        GlobalState.display.setCurrent(productListScreen);
    }

    public void displayMyBookshelf() {
        clearComicScreen();

        MyBooksScreen myBooksScreen = new MyBooksScreen(Messages.get("MY_BOOKSHELF"));
        myBooksScreen.refreshItems();
        GlobalState.display.setCurrent(myBooksScreen);
    }

    public void displayCampaignPrograms(CampaignProducts p) {
        clearComicScreen();
        CampaignListScreen productListScreen = new CampaignListScreen(p.title, p.items);
        productListScreen.onEnter();
        GlobalState.display.setCurrent(productListScreen);
    }

    /**
     * Matches displayMyPrograms except for the extra true argument passed to ProductListScreen.
     */
    public void displayMyProgramsFromCategoryList() {
        clearComicScreen();

        ProductListScreen productListScreen = new ProductListScreen(Messages.get("MY_PROGRAMS"), true);
        productListScreen.loadItems();
        GlobalState.display.setCurrent(productListScreen);
    }

    /**
     * The main menu is created once and reused, and it is refreshed each time it is shown.
     */
    public void displayMainMenu() {
        clearComicScreen();
        if (mainMenu == null) {
            mainMenu = new BrowseScreen(Messages.get("MAIN_MENU"), null);
        }
        GlobalState.display.setCurrent(mainMenu);
        mainMenu.refresh();
    }

    /**
     * Stops playback and remembers the current screen so startApp can resume it.
     */
    public void pauseApp() {
        if (playerManager != null) {
            playerManager.stopPlayer();
        }
        pausedDisplayable = GlobalState.display.getCurrent();
    }

    /**
     * Static, so any screen can build it. The listener is always this MIDlet, so the confirm
     * command ends the app.
     */
    public static ConfirmScreen getNetworkErrorScreen(Screen parent) {
        ConfirmScreen errorScreen = new ConfirmScreen(Messages.get("ERROR_MSG_LABEL"),
                GlobalState.networkErrorMessage, GlobalState.confirmCommand, null, parent);
        errorScreen.setCommandListener(getInstance());
        return errorScreen;
    }

    /**
     * Stops the player and saves its position before the display is cleared and the MIDlet reports
     * that it is destroyed.
     */
    public void destroyApp(boolean unconditional) {
        if (playerManager != null) {
            playerManager.stopPlayer();
            playerManager.savePosition();
        }

        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    /**
     * Releases the player and the comics screen without saving the playback position. Neither
     * field is set to null.
     */
    public void destroyComicApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);

        if (playerManager != null) {
            playerManager.release();
        }

        if (COMIC_SCREEN != null) {
            COMIC_SCREEN.release();
        }

        notifyDestroyed();
    }

    /**
     * Matches commands by identity against the shared Command objects in GlobalState, and ignores
     * any other command. Several branches cast source to Screen or ComicsScreen, so those commands
     * have to be attached to screens of those types.
     */
    public void commandAction(Command action, Displayable source) {
        if (GlobalState.confirmCommand == action) {
            destroyApp(true);
        } else if (GlobalState.fetchProgramsCommand == action) {
            displayCategories();
        } else if (GlobalState.fetchComicsCommand == action) {
            displayComics();
        } else if (GlobalState.myBookshelfCommand == action) {
            displayMyBookshelf();
        } else if (GlobalState.goToPlayerCommand == action) {
            showPlayer();
        } else if (GlobalState.buyUnlimitedCommand == action) {
            GlobalState.display.setCurrent(new ProductScreen((Screen) source));
        } else if (GlobalState.campaignCommand == action) {
            GlobalState.display.setCurrent(new PageScreen((Screen) source));
        } else if (GlobalState.updateSoftwareCommand == action) {
            updateApp();
        } else if (GlobalState.tipAFriendCommand == action) {
            GlobalState.display.setCurrent(new TipFriendForm((Screen) source));
        } else if (GlobalState.aboutCommand == action) {
            GlobalState.display.setCurrent(new HelpScreen((Screen) source));
        } else if (GlobalState.acceptSmsCommand == action) {
            GlobalState.display.setCurrent(new SmsConsentScreen((Screen) source));
        } else if (GlobalState.accountInfoCommand == action) {
            GlobalState.display.setCurrent(new CardInfoForm((Screen) source));
        } else if (GlobalState.minimizeCommand == action) {
            GlobalState.display.setCurrent(null);
        } else if (GlobalState.exitCommand == action) {
            destroyApp(true);
        } else if (GlobalState.navigateAudioCommand == action) {
            // Opens at track 0 when no player is open. playerManager itself has to be non-null at
            // this point.
            GlobalState.display.setCurrent(new TrackScreen(Messages.get("NAVIGATE_AUDIO"), PlayerManager.getCurrentSection(),
                    playerManager.player == null ? 0 : playerManager.player.trackNumber));
        } else if (GlobalState.sleepAudioCommand == action) {
            GlobalState.display.setCurrent(new SleepTimerScreen(Messages.get("SLEEP_AUDIO")));
        } else if (GlobalState.selectStripCommand == action) {
            GlobalState.display.setCurrent(new StripListScreen(Messages.get("SELECT_STRIP"), (ComicsScreen) source));
        }
    }

    public boolean isPlayerOn() {
        return isPlayerOn;
    }

    /**
     * Marks the player as on and shows a new player screen in the busy state, bound to the current
     * playerManager.
     */
    public void showPlayerScreen(Product product) throws Exception {
        isPlayerOn = true;
        playerScreen = new PlayerScreen(product.title, playerManager);
        playerScreen.setBusy(true);
        GlobalState.display.setCurrent(playerScreen);
    }

    /**
     * Asks the platform to dial support. A ConnectionNotFoundException is printed and the app
     * stays on its current screen.
     */
    public void callSupport() {
        try {
            Alveren.getInstance().platformRequest("tel:+46000000000");

        } catch (ConnectionNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
    }

}

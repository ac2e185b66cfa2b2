/*
 * Offers three rows for a selected section product: preview, buy, and a discount-code entry. On
 * entry it works out the owning book, and it fetches price info, asking for the whole book when
 * that book has more than one section; the BUY row shows the discount from that price info.
 * Commands arrive at commandAction, which opens confirmation screens, sends PaymentRequest calls
 * through RemoteCaller, starts full or preview playback, and forwards most commands to the
 * application handler. Purchase outcomes go through onPurchaseResult, and success adds either the
 * single section or every section of the book to the user's products.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.playerui.PlayerScreen;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;
import com.alveren.ui.ConfirmScreen;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The screen displayed when a user wants to purchase a book.
 */
public class PurchaseScreen extends BaseListScreen implements CommandListener {

    /**
     * Leaves product unset; product must be assigned before onEnter or paintList run, since both
     * read it.
     */
    public PurchaseScreen() {
        super(null);
    }

    /**
     * Creates a new purchase screen for the given product
     * 
     * @param selectedProduct the product to purchase
     * @param prevScreen the screen to return to
     */
    public PurchaseScreen(Product selectedProduct, Screen prevScreen) {
        super(null);
        this.product = selectedProduct;
        this.previousScreen = prevScreen;
        setCommandListener(this);
        // Runs only after product is assigned, because onEnter reads product.id.
        onEnter();
        CategoryMenu.addMenuCommands(this);
        Runtime.getRuntime().gc();
    }
    public ConfirmScreen confirmScreen;

    //-----------------------------------------------------------------------------------
    public void onEnter() {
        // create info request
        BaseListScreen screen = ProgramListScreen.getInstance();
        Audiobook book = null;

        // Without a program list screen, the book comes from the product currently in the player,
        // which must be a Section.
        if (screen == null) {
            book = ((Section) PlayerScreen.getCurrentProduct()).audiobook;
        } else {
            BaseItem item = screen.getSelectedItem();
            if (item != null && item.data instanceof Audiobook) {
                book = (Audiobook) item.data;
            } else { // no book row is selected (a sub-category, or none): the product's own book
                // Falls back to the catalog entry for this product's id, which must be a Section.
                book = ((Section) Catalog.getInstance().findProduct(product.id, false)).audiobook;
            }
        }

        Catalog catalog = Catalog.getInstance();
        ItemList sections = catalog.getSections(book);
        // A book split into more than one section is priced as a whole book; for example 3
        // sections give true, and 1 gives false.
        boolean wholeBook = sections.size > 1;

        // Refers to the discountCode field, which is null until setDiscountCode is called, and not
        // to the local row of the same name declared further down.
        purchaseInfo = new PriceInfoRequest(product.id, wholeBook, discountCode);
        // Must finish before the rows are built, because the BUY label uses purchaseInfo.discount.
        new RemoteCaller().call(purchaseInfo);

        // Clears earlier rows so that running onEnter again does not duplicate them.
        super.items.clear();

        MenuItem preview = new MenuItem("PREVIEW", this);
        StringBuffer buf = new StringBuffer();

        preview.addItem(new ImageItem(Icons.listIcon));
        preview.addItem(new TextItem(Messages.get("PREVIEW")));
        addItem(preview);

        MenuItem buy = new MenuItem("BUY", this);

        buf.append("");
        buf.append(purchaseInfo.discount);

        buy.addItem(new ImageItem(Icons.listIcon));
        buy.addItem(new TextItem(Messages.getFormatted("BUYING", new String[]{buf.toString()})));
        addItem(buy);

        // A row without a name; commandAction treats any selected row other than PREVIEW or BUY as
        // the discount-code entry.
        MenuItem discountCode = new MenuItem(this);

        discountCode.addItem(new ImageItem(Icons.listIcon));
        discountCode.addItem(new TextItem(Messages.get("INSERT_DISCOUNT_CODE")));
        // Selects PREVIEW, which is already at index 0.
        setSelectedIndex(0);
        addItem(discountCode);


    }
    public String discountCode;
    private PriceInfoRequest purchaseInfo;
    public int pageScrollY = 5;
    public int screenHeight = 300;
    public int contentHeight = 0;
    public Screen previousScreen;
    public Product product;

    public void paintList(Graphics g) {
        screenHeight = getHeight();

        // pageScrollY starts at 5 and goes negative as the user scrolls down, moving all content
        // up.
        int y = pageScrollY;
        int left = 0;
        int width = getWidth();
        int height = getHeight();

        y += 25;

        g.setColor(Colors.colorBackground);
        g.fillRect(left, 0, width, height);

        g.setColor(Colors.colorDivider);

        g.setFont(Fonts.smallFont);

        StringBuffer selectProgram = new StringBuffer();

        selectProgram.append(Messages.getWithArg("SELECTED_PROGRAM", product.title));
        selectProgram.append(". ");
        selectProgram.append(Messages.get("TO_DO"));

        y = GlobalState.drawTextBox(g, selectProgram.toString(), left + 6, y);
        y += 5;

        y += 3;
        paintContent(g, left, y, width, height);
        // A rough content height that keyPressed uses to decide whether DOWN may scroll further.
        contentHeight = y + 100;

        paintCommands(g);
    }

    public void commandAction(Command command, Displayable arg1) {
        // Back clears the busy flag on both screens but always shows the section list, not
        // previousScreen.
        if (GlobalState.backCommand == command) {

            previousScreen.setBusy(false);
            SectionListScreen.getInstance().setBusy(false);
            GlobalState.display.setCurrent(SectionListScreen.getInstance());

        } else if (GlobalState.acknowledgeCommand == command) {
            try {
                // Acknowledge starts full playback first and then sends a single-item payment
                // without includeAll.
                startPlayback(false);
                PaymentRequest purchase = new PaymentRequest(this.product.id, discountCode, 1, false);
                new RemoteCaller().call(purchase);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Confirm and yes return to this screen and carry on through the later checks; no returns
        // here, so it is not forwarded to the application handler.
        if (GlobalState.confirmCommand == command || GlobalState.yesCommand == command) {
            setBusy(false);
            GlobalState.display.setCurrent(this);
        } else if (GlobalState.noCommand == command) {
            setBusy(false);
            GlobalState.display.setCurrent(this);
            return;
        }

        if (GlobalState.okCommand == command) {
            try {
                startPlayback(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (GlobalState.selectCommand == command || GlobalState.chooseCommand == command) {
            // Set busy here; it is cleared again by back, confirm, yes, no or a purchase result.
            setBusy(true);
            BaseItem item = getSelectedItem();
            String id = item.name;
            Displayable screen = null;
            if ("PREVIEW".equals(id)) {
                try {
                    startPlayback(true);
                } catch (Exception e) {
                }
                return;
            } else if ("BUY".equals(id)) {
                // Without a valid number the dialog offers only confirm, which brings the user
                // back to this screen.
                if (!GlobalState.hasValidNumber()) {
                    this.confirmScreen = new ConfirmScreen(Messages.get("INFORMATION"), Messages.get("IPX_ERROR_MESSAGE"), GlobalState.confirmCommand, null, this);
                    confirmScreen.setCommandListener(this);
                    GlobalState.display.setCurrent(confirmScreen);
                    screen = confirmScreen;
                } else {
                    // Offers accept, which leads to performPurchase(false), and no; this branch
                    // leaves showing the dialog to the common setCurrent below.
                    this.confirmScreen = new ConfirmScreen(Messages.get("INFORMATION"), Messages.getWithTwoArgs("CONFIRM_PURCHASE", this.product.title, String.valueOf(this.purchaseInfo.discount)), GlobalState.acceptCommand, GlobalState.noCommand, this);
                    screen = confirmScreen;
                    confirmScreen.setCommandListener(this);
                }
            } else {
                screen = new DiscountCodeScreen(this, this.product);
            }

            GlobalState.display.setCurrent(screen);
        } else if (GlobalState.acceptCommand == command) {
            performPurchase(false);
        } else if (GlobalState.agreeCommand == command) {
            performPurchase(true);
        }
        // Every command except confirm, including ones handled above, also reaches the
        // application's own handler.
        if (GlobalState.confirmCommand != command) Alveren.getInstance().commandAction(command, arg1);
    }

    private void performPurchase(boolean includeAll) {

        // Needs confirmScreen, which the BUY branch sets before accept or agree can arrive.
        this.confirmScreen.setStatusText(Messages.get("PERFORMING_PURCHASE"));
        PaymentRequest purchase = new PaymentRequest(this.product.id, discountCode, 1, includeAll);

        try {
            GlobalState.fetchPhoneNumber();
        } catch (ApplicationException e1) {
            // If the phone number cannot be fetched, code 2 is reported and no network call is
            // made.
            purchase.resultCode = 2;
            onPurchaseResult(purchase);
            return;
        }
        new RemoteCaller().call(purchase);
        onPurchaseResult(purchase);
    }

    public void keyPressed(int keyCode) {

        try {
            int action = getGameAction(keyCode);

            // The list handles the key first whenever a row is selected; page scrolling then still
            // applies.
            if (getSelectedItem() != null) {
                super.keyPressed(keyCode);
            }
            switch (action) {
                case UP:
                    // UP moves 20 pixels but never past 0; for example -30 becomes -10, then 0.
                    if (pageScrollY < 0) {
                        pageScrollY += 20;
                        if (pageScrollY > 0) {
                            pageScrollY = 0;
                        }
                        repaint();
                    }
                    break;
                case DOWN:
                    // DOWN scrolls while content reaches past the screen; with pageScrollY 5,
                    // contentHeight 350 and screenHeight 300, 355 > 300, so it moves to -15.
                    if (pageScrollY + contentHeight > screenHeight) {
                        pageScrollY -= 20;
                        repaint();

                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onPurchaseResult(PaymentRequest purchase) {
        setBusy(false);
        Screen errorScreen;
        // Code 1 shows the network error screen, 0 shows the success result, 2 shows the
        // number-not-working notice; any other code only clears busy.
        if (purchase.resultCode == 1) {

            errorScreen = Alveren.getNetworkErrorScreen(this);

        } else if (purchase.resultCode == 0) {
            showPurchaseResult(this.product, GlobalState.okCommand, this, this, purchase.wholeBook);
            return;
        } else if (purchase.resultCode == 2) {

            errorScreen = new ConfirmScreen(Messages.get("INFORMATION"), Messages.get("IPX_NOT_WORKING"), GlobalState.confirmCommand, null, this);
        } else {
            return;
        }

        errorScreen.setCommandListener(this);
        GlobalState.display.setCurrent(errorScreen);

    }

    public void setDiscountCode(String cc) {
        this.discountCode = cc;
    }

    public void startPlayback(boolean preview) throws Exception {

        try {
            // Drops any existing player manager before a new one is created and registered.
            Alveren.getInstance().destroyPlayerManager();

            final Product section = this.product;

            if (!preview) {
                // Full playback resumes from the stop index saved for this section, shows the
                // player screen, and only then starts fetching the stream.
                final PlayerManager playerManager =
                        new PlayerManager((Section) section, RecordStoreManager.getStopIndex(section), preview);
                Alveren.getInstance().setPlayerManager(playerManager);
                Alveren.getInstance()
                        .showPlayerScreen(section);
                playerManager.startStreamFetch();
            } else {
                // A preview starts at offset 0 and shows the loading screen, whose thread starts
                // the fetch from the manager registered on the next line.
                final PlayerManager playerManager =
                        new PlayerManager((Section) section, 0L, preview);
                Alveren.getInstance().setPlayerManager(playerManager);
                final PlayerLoadingScreen loadingScreen = new PlayerLoadingScreen(section, "", this);
                loadingScreen.startLoading();
                GlobalState.display.setCurrent(loadingScreen);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows a result screen after performing a purchase
     *
     *  @param p Product that was bought
     *  @param cmd command given in result screen
     *  @param cl results command listener
     *  @param prev result screens previous screen(return screen)
     *  @param wholeBook whether or not the whole book was bought
     */
    public static void showPurchaseResult(Product p, Command cmd, CommandListener cl,
            Screen prev, boolean wholeBook) {
        String str = null;

        // Products are recorded and a thank-you text built only when the price is positive;
        // otherwise str stays null and the dialog receives null text.
        if (p.price > 0.0) {
            if (wholeBook == false) {
                Alveren.getInstance().addToMyProducts((Section) p);
                str = Messages.getWithTwoArgs("PURCHASE_THANKS", p.title, "");
            } else {
                str = Messages.getWithTwoArgs("PURCHASE_THANKS", ((Section) p).audiobook.title, "");
                // A whole-book purchase records every section of the book.
                addAllToMyProducts(p);
            }
        }

        final ConfirmScreen result = new ConfirmScreen(Messages.get("PURCHASE_CONFIRMATION"), str, cmd, null, prev);
        result.setCommandListener(cl);
        GlobalState.display.setCurrent(result);
    }

    public static void addAllToMyProducts(Product product) {
        // The product must be a Section whose audiobook is set, otherwise the cast or field access
        // fails.
        final Audiobook audioBook = ((Section) product).audiobook;
        final ItemList sections = audioBook.sections;

        Section section = null;
        for (int i = 0; i < sections.size; i++) {
            section = (Section) sections.get(i);
            Alveren.getInstance().addToMyProducts(section);
        }
    }
}

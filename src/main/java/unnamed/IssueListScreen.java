package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.playerui.comics.ComicsScreen;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * This screen lists the products of an album. Choosing a product that is not
 * bought and has a price opens the purchase screen, otherwise the comic is
 * shown.
 */
public final class IssueListScreen extends BaseListScreen implements CommandListener {


    /**
     * Construct the screen and create all items of the list.
     * Note that we add the listener last since we don't want to trigger the
     * method until we have built everything.
     */
    public IssueListScreen(String title, ProductDetails p, Screen backOverride) throws Exception {
        super(title);

        // album must be set before buildProducts, which reads its issues.
        returnScreen = backOverride;
        album = p;
        buildProducts();

        setCommandListener(this);
        // Adds the choose command, a go-to-player command if the player is on now, and the main
        // menu items.
        initScreen(this);
    }

    /**
     * Build the list of products of the album.
     */
    private void buildProducts() throws Exception {
        // Every entry must be an ExtendedProduct, because commandAction casts the row data back.
        final ItemList products = album.issues;
        int size = products.size;

        for (int i = 0; i < size; i++) {
            final ExtendedProduct p = (ExtendedProduct) products.get(i);

            String stripsLabel = Messages.getWithArg("LIST_NR_STRIPS", String.valueOf(p.stripCount));
            final MenuItem mi = new MenuItem(this);
            mi.data = p;

            Image icon = Icons.comicIcon;
            Catalog.getInstance();
            // Owned rows get the purchased icon and no price. Others append the price truncated to
            // a whole number: 12 strips at 29 show "12 strippar - 29 kr".
            if (Catalog.isOwned(p.id)) {
                icon = Icons.purchasedIcon;
            } else {
                stripsLabel = new StringBuffer().append(stripsLabel).append(" - ").append((int) p.price).append(" ").append(Messages.get("CURRENCY")).toString();
            }

            mi.addItem(new ImageItem(icon));
            final String title = p.title;
            mi.addItem(new TextItem(title));
            mi.addSubItem(new TextItem(stripsLabel));
            addItem(mi);
        }
    }

    /** Called by the system to notify a command has been issued. */
    public final void commandAction(Command c, Displayable d) {
        if (GlobalState.backCommand == c) {
            GlobalState.display.setCurrent(returnScreen);
        } else if (GlobalState.selectCommand == c || GlobalState.chooseCommand == c) {
            // Get product from the selected item.
            ExtendedProduct product = (ExtendedProduct) getSelectedItem().data;
            MenuItem selectedMenuItem = (MenuItem) getSelectedItem();
            // The first item of each row is the icon from buildProducts. It records whether the
            // product was owned when the list was built, not now.
            ImageItem icon = (ImageItem) selectedMenuItem.items.get(0);
            // Only an unowned product with a price above zero opens the purchase screen; owned or
            // free ones open straight in the comic screen.
            if (icon.image == Icons.comicIcon && product.price > 0) {
                Displayable nextScreen = new ComicPurchaseScreen(product, this);
                GlobalState.display.setCurrent(nextScreen);
            } else {
                // View product, show comic book window.
                Alveren.COMIC_SCREEN = new ComicsScreen(this, product, false, RecordStoreManager.getStripStopIndex(product));
                GlobalState.display.setCurrent(Alveren.COMIC_SCREEN);
            }

        }
        // Every command, back and select included, also reaches Alveren's handler and the
        // superclass.
        Alveren.getInstance().commandAction(c, d);
        super.commandAction(c, d);
    }

    /** Connects a command to a screen. */
    private static void initScreen(Screen s) {
        s.addCommandItem(new CommandItem(GlobalState.chooseCommand, false));
        if (s instanceof SectionListScreen || s instanceof ProgramListScreen) {
            GlobalState.addImageCommand(s, Icons.infoIcon, GlobalState.informationCommand);
        }
        if (Alveren.getInstance().isPlayerOn()) {
            GlobalState.addImageCommand(s, Icons.rightArrowIcon, GlobalState.goToPlayerCommand);
        }

        GlobalState.addMainMenuItems(s);
    }
    // Return screen
    public Screen returnScreen;
    // Album
    public ProductDetails album;
}

package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * This screen lists the available album series. Choosing a series shows its
 * albums.
 */
public final class AlbumScreen extends BaseListScreen implements CommandListener {


    /**
     * Construct the screen and create all items of the list.
     * Note that we add the listener last since we don't want to trigger the
     * method until we have built everything.
     */
    private AlbumScreen(String title) {
        // Building the list first matters: the constructor adds the listener only after every row
        // exists, so no command arrives for a half-built list.
        super(title);

        buildList();

        setCommandListener(this);
        initScreen(this);

        // Release the current player, if any.
        PlayerManager player = Alveren.getInstance().getPlayerManager();
        // Release is skipped when no player manager is set.
        if (player != null) {
            player.release();
        }
    }

    public AlbumScreen(String title, String subtitle) {
        this(title);
        setTitle(subtitle);
    }

    /**
     * Build the list of all ProductDetails available.
     */
    private void buildList() {
        ImageItem image = null;
        TextItem label = null;

        ItemList seriesList = Catalog.getInstance().series;

        // When the user owns an issue, a "My comics" row is added at index 0 and every series row
        // moves down by one.
        if (RecordStoreManager.hasOwnedIssue()) {
            MenuItem myComics = new MenuItem(this); // no series: commandAction opens MyComicsScreen for row 0
            myComics.addItem(new ImageItem(Icons.bookshelfIcon));
            myComics.addItem(new TextItem(Messages.get("MY_COMICS")));
            addItem(myComics);
        }

        for (int i = 0; i < seriesList.size; i++) {
            ProductDetails t = (ProductDetails) seriesList.get(i);

            MenuItem menuItem = new MenuItem(this);
            image = new ImageItem(Icons.rightArrowIcon);
            menuItem.addItem(image);
            label = new TextItem(t.title);
            menuItem.addItem(label);
            menuItem.data = t;
            addItem(menuItem);
        }
    }

    /** Called by the system to notify a command has been issued. */
    public final void commandAction(Command c, Displayable d) {
        try {
            int index = selectedIndex;
            if (GlobalState.backCommand == c) {
                Alveren.getInstance().displayMainMenu();
            } else if (GlobalState.selectCommand == c || GlobalState.chooseCommand == c) {
                Screen screen = null;
                // This must match the test in buildList, because row 0 holds the "My comics" entry
                // only when that row was added.
                if (index == 0 && RecordStoreManager.hasOwnedIssue()) {
                    screen = new MyComicsScreen(this);
                } else {
                    // Series rows carry their ProductDetails in data; the "My comics" row sets no
                    // data.
                    ProductDetails t = (ProductDetails) getSelectedItem().data;
                    screen = new IssueListScreen(Messages.get("CHOOSE_ALBUM"), t, this);
                }
                GlobalState.display.setCurrent(screen);
            }
            // Runs for every command after the local handling, including back and select, so the
            // application and the base class see it too.
            Alveren.getInstance().commandAction(c, d);
            super.commandAction(c, d);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Connects a command to a screen. */
    private static void initScreen(Screen s) {
        s.addCommandItem(new CommandItem(GlobalState.chooseCommand, false));
        // The information command is added only for these two screen types; this screen gets none.
        if (s instanceof SectionListScreen || s instanceof ProgramListScreen) {
            GlobalState.addImageCommand(s, Icons.infoIcon, GlobalState.informationCommand);
        }
        if (Alveren.getInstance().isPlayerOn()) {
            GlobalState.addImageCommand(s, Icons.rightArrowIcon, GlobalState.goToPlayerCommand);
        }

        GlobalState.addMainMenuItems(s);
    }
}

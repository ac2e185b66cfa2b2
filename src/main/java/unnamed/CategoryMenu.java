package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Screen for browsing the available categories.
 * Displays a list of categories and allows navigation into programs by category.
 */
public final class CategoryMenu extends BaseListScreen implements CommandListener {
    /** Singleton instance to ensure a single category menu is shown. */
    public static CategoryMenu instance;


    /**
     * Private constructor for singleton instance.
     * Sets up the category list and registers command listener.
     */
    private CategoryMenu(String displayName) {
        super(displayName);
        loadCategories();
        setCommandListener(this);
        CategoryMenu.addMenuCommands(this);
        // The constructor stores itself as the shared instance, so every construction replaces
        // whatever getInstance returned before.
        instance = this;
    }

    /** Private constructor with title. */
    private CategoryMenu(String displayName, String title) {
        this(displayName);
        this.setTitle(title);
    }

    /**
     * Returns the singleton instance, creating it if necessary.
     */
    public static CategoryMenu getInstance() {
        if (instance == null) {
            // The title is set only after the categories and commands are built, because the
            // titled constructor delegates to the other one first.
            instance = new CategoryMenu(null, Messages.get("SELECT_CATEGORY"));
        }
        return instance;
    }

    /**
     * Loads categories from the Catalog and populates the selectable list.
     */
    private void loadCategories() {
        // The returned object is discarded. The call runs before getCategories reads the category
        // list.
        Catalog.getInstance();
        ItemList treeNodes = Catalog.getCategories();

        for (int idx = 0; idx < treeNodes.size; ++idx) {
            TreeNode node = (TreeNode)treeNodes.get(idx);
            // Categories named "hidden", in any letter case, never appear in the menu.
            if (node.name.equalsIgnoreCase("hidden")) {
                continue;
            }
            MenuItem menuItem = new MenuItem(this);
            menuItem.addItem(new ImageItem(Icons.categoryIcon));
            menuItem.addItem(new TextItem(node.name));
            // commandAction casts the selected item's data back to TreeNode, so every item added
            // here must carry its node.
            menuItem.data = node;
            // The subtitle is the count followed by the PROGRAMS message, e.g. a node count of 12
            // gives "12 " plus that text.
            menuItem.addSubItem(new TextItem((new StringBuffer()).append(node.count).append(" ").append(Messages.get("PROGRAMS")).toString()));
            addItem(menuItem);
        }
    }

    /**
     * Handles commands from the command menu.
     * For the select or choose commands, opens the program list screen for the selected category.
     * For BACK command, returns to main menu.
     */
    public void commandAction(Command command, Displayable screen) {
        if (GlobalState.selectCommand == command || GlobalState.chooseCommand  == command) {
            // The busy state is shown and repainted before the program list is built, and cleared
            // after the new screen is made current.
            setBusy(true);
            this.repaint();
            BaseItem baseItem = this.getSelectedItem();
            TreeNode node = (TreeNode)baseItem.data;
            ProgramListScreen programList = ProgramListScreen.createWithTitle(node.name);
            GlobalState.display.setCurrent(programList);
            setBusy(false);
        } else if (GlobalState.backCommand  == command) {
            Alveren.getInstance().displayMainMenu();
        }
        // Every command, including select and back, is also passed to Alveren and to the
        // superclass after the local handling above.
        Alveren.getInstance().commandAction(command, screen);
        super.commandAction(command, screen);
    }

    /** Adds the standard menu commands to the given screen. */
    public static void addMenuCommands(Screen theScreen) {
        theScreen.addCommandItem(new CommandItem(GlobalState.chooseCommand, false));
        // The information command is offered only on program and section lists. The player
        // shortcut is offered only while the player is on.
        if (theScreen instanceof ProgramListScreen ||
                theScreen instanceof SectionListScreen) {
            GlobalState.addImageCommand(theScreen, Icons.infoIcon,
                    GlobalState.informationCommand);
        }
        if (Alveren.getInstance().isPlayerOn()) {
            GlobalState.addImageCommand(theScreen, Icons.rightArrowIcon,
                    GlobalState.goToPlayerCommand);
        }
        GlobalState.addMainMenuItems(theScreen);
    }


}

/*
 * A list screen that shows either the subcategories of a catalog tree node or the books in a leaf
 * node. It lives as a single static instance reached through getInstance or createWithTitle.
 * buildItems takes the node from this list's selection, or else from CategoryMenu's. mode is 1 at
 * the top level and 2 after drilling into a subcategory; it decides whether Back returns to
 * CategoryMenu or replays the selection there. Picking a book opens its sections if owned and a
 * purchase screen otherwise, and most commands are then passed on to the application's
 * commandAction.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ProgramListScreen
        extends BaseListScreen
        implements CommandListener {
    /**
     * Replaced by every constructor; createWithTitle drops the previous screen and builds a fresh
     * one.
     */
    public static ProgramListScreen instance;
    public int mode;


    private ProgramListScreen(String title) {
        super(title);
        mode = 1;
        // Runs before instance is reassigned, while the new list has no selection yet, so the
        // items come from CategoryMenu's selected node.
        buildItems();
        setCommandListener(this);
        CategoryMenu.addMenuCommands(this);
        ProgramListScreen.instance = this;
    }

    /**
     * The second argument overrides the first as the title; createWithTitle passes null as the
     * first and its title as the second.
     */
    private ProgramListScreen(String title, String description) {
        this(title);
        setTitle(description);
    }

    public static ProgramListScreen getInstance() {
        if (instance == null) {
            instance = new ProgramListScreen("");
        }
        return instance;
    }

    public static ProgramListScreen createWithTitle(String title) {
        instance = null;
        instance = new ProgramListScreen(null, title);
        return instance;
    }

    /**
     * Prefers this list's own selection over CategoryMenu's, and returns without clearing when
     * neither exists. A node with a children list yields one row per subcategory showing its
     * count. Otherwise the node's books come from Catalog, and a null result leaves the list
     * cleared and empty.
     */
    private void buildItems() {
        CategoryMenu menu = CategoryMenu.getInstance();
        BaseItem selected = menu.getSelectedItem();
        BaseItem current = getSelectedItem();
        if (current != null) {
            selected = current;
        }
        if (selected == null) {
            return;
        }
        clearItems();
        TreeNode node = (TreeNode) selected.data;
        ItemList categories = (node.children);
        if (categories != null) {
            for (int i = 0; i < categories.size; i++) {
                TreeNode treeNode = (TreeNode) categories.get(i);
                MenuItem item = new MenuItem(this);
                item.addItem(new ImageItem(Icons.listIcon));
                item.addItem(new TextItem(treeNode.name));
                item.data = treeNode;
                item.addSubItem(new TextItem(treeNode.count + " " + Messages.get("PROGRAMS")));
                addItem(item);
            }
        } else {
            ItemList books = Catalog.getInstance().getCategoryBooks(node);
            if (books == null) {
                return;
            }
            for (int i = 0; i < books.size; i++) {
                Audiobook audiobook = (Audiobook) books.get(i);
                MenuItem item = new MenuItem(this);
                item.addItem(new ImageItem(Icons.forProgram(audiobook.kind)));
                // Nodes whose name contains "Topplista" get numbered rows starting at 1, so the
                // third book shows as "3. Title".
                if (node.name.indexOf("Topplista") != -1) {
                    item.addItem(new TextItem((1 + i) + ". " + audiobook.title));
                } else {
                    item.addItem(new TextItem(audiobook.title));
                }
                item.data = audiobook;
                item.addSubItem(new TextItem(Messages.get("BY") + " " + audiobook.author));
                addItem(item);
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (GlobalState.backCommand == command) {
            CategoryMenu categoryMenu = CategoryMenu.getInstance();
            // When in a subcategory, Back resets mode and resends selectCommand to CategoryMenu
            // with a null displayable, so the list is rebuilt from CategoryMenu's selection.
            if (mode == 1) {
                GlobalState.display.setCurrent(categoryMenu);
            } else {
            	mode = 1;
            	categoryMenu.commandAction(GlobalState.selectCommand, null);
            }
            categoryMenu.setBusy(false);

        } else if ((GlobalState.selectCommand == command
                || GlobalState.chooseCommand == command) && getSelectedItem() != null) {
            setBusy(true);
            // Drilling into a subcategory rebuilds the shared instance in place and returns early,
            // so this case is not forwarded to the application's commandAction.
            if (getSelectedItem().data instanceof TreeNode) {
                TreeNode treeNode = (TreeNode) getSelectedItem().data;
                mode = 2;
                instance.setTitle(treeNode.name);
                instance.description = null;
                instance.buildItems();
                setBusy(false);
                return;
            }
            Audiobook book = (Audiobook) getSelectedItem().data;
            if (Catalog.getInstance().isBookOwned(book)) {
                SectionListScreen sectionListScreen = new SectionListScreen();
                GlobalState.display.setCurrent(sectionListScreen);
            } else {
                try {
                    // The purchase screen receives the book's first section as a Product. If it
                    // throws ChainedException, the exception is ignored and this screen stays
                    // current.
                    BookPurchaseScreen purchaseScreen = new BookPurchaseScreen(
                            (Product) book.sections.get(0), this);
                    GlobalState.display.setCurrent(purchaseScreen);
                } catch (ChainedException chainedException) {
                }
            }
            setBusy(false);

        } else if (GlobalState.informationCommand == command && getSelectedItem() != null
                && getSelectedItem().data instanceof Audiobook) {
            Audiobook program = (Audiobook) getSelectedItem().data;
            SectionScreen sectionScreen = new SectionScreen((Section) program.
                    sections.get(0), this);
            GlobalState.display.setCurrent(sectionScreen);
        }
        // Reached for Back, for book selection, for information and for any other command.
        Alveren.getInstance().commandAction(command, displayable);
    }
}

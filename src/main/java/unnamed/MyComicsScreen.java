/*
 * List of the comics the user owns. It reads owned ids from Catalog and shows one entry for each
 * id that Catalog resolves to an issue. The chosen issue opens in a new ComicsScreen at the
 * position stored by RecordStoreManager. Back goes to previousScreen only when that is an
 * AlbumScreen, and to the main menu otherwise.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.playerui.comics.ComicsScreen;
import com.alveren.pojos.Product;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MyComicsScreen extends BaseListScreen implements CommandListener {

  public Screen previousScreen;

  public MyComicsScreen(Screen s) throws Exception {
    super(null);
    
    this.previousScreen = s;
    setTitle(Messages.get("MY_COMICS"));
    super.setCommandListener(this);
    initScreen();

    loadProducts();
  }
  
  public MyComicsScreen() throws Exception {
    // Passes a null previous screen, so back always leads to the main menu.
    this(null);
  }
  
  private void loadProducts() throws Exception {
    super.items.clear();
    final ItemList products = Catalog.ownedIds;
    if (products.size == 0) {
      return;
    }
    // Walks the ids from last to first, so the last id in the list is shown at the top; ids with
    // no matching issue are skipped.
    for (int i = products.size - 1; i >= 0; i--) {
      final Integer productId = (Integer)products.get(i);
      final Product audioBook = Catalog.getInstance().findIssue(productId.intValue());
      if (audioBook != null) {
        final MenuItem menuItem = new MenuItem(this);
        menuItem.addItem(new ImageItem(Icons.itemIcon));
        menuItem.addItem(new TextItem(audioBook.title));
        menuItem.data = audioBook;
        super.addItem(menuItem);
      }
    }
  }

  public void commandAction(Command c, Displayable d) {
    try {
      if (GlobalState.backCommand == c) {
        if (previousScreen instanceof AlbumScreen) {
          GlobalState.display.setCurrent(previousScreen);
        } else {
          Alveren.getInstance().displayMainMenu();
        }
      } else if (GlobalState.selectCommand == c
          || GlobalState.chooseCommand == c) {
        BaseItem result = getSelectedItem();
        Product p = (Product)result.data;
        int index = RecordStoreManager.getStripStopIndex(p);
        Alveren.COMIC_SCREEN = new ComicsScreen(this, p, false, index);
        GlobalState.display.setCurrent(Alveren.COMIC_SCREEN);
      }
      // Every command, including those handled above, is also passed to the shared application
      // handler.
      Alveren.getInstance().commandAction(c, d);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initScreen() {
    // Commands are rebuilt from scratch; the player shortcut is added only while the player is on.
    commandItems.clear();

    // Add the choose command
    addCommandItem(new CommandItem(GlobalState.chooseCommand,false));
       
    if (Alveren.getInstance().isPlayerOn()) {
      GlobalState.addImageCommand(this, Icons.rightArrowIcon, GlobalState.goToPlayerCommand);
    }
    
    GlobalState.addMainMenuItems(this);
  }
}

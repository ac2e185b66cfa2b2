/*
 * Two-level list screen. In product mode it lists each Audiobook in Catalog.products, and choosing
 * one switches to section mode, which lists that book's owned sections with their durations.
 * showingProducts and selectedCategory carry this mode between loadItems and commandAction.
 * Choosing a section starts a new PlayerManager behind a PlayerLoadingScreen, and delete removes a
 * book locally while a background thread asks the server to drop it. instance holds the most
 * recently constructed screen for getInstance.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Screen to display the products of each category. 
 */
public final class ProductListScreen extends BaseListScreen implements CommandListener {
  
  public static ProductListScreen instance;
  
  public ProductListScreen(String title) {
    super(null);
    
    setTitle(title);
    super.setCommandListener(this);
    instance = this;
    // Only this constructor marks the screen persistent.
    this.persistent = true;
    setupCommands();
    openedFromMenu = false;
  }
  
  public boolean showingProducts = true;
  public boolean openedFromMenu = false;
  public Audiobook selectedCategory;
  public CommandItem deleteCommand;
  
  public ProductListScreen(String title, boolean fromMenu) {
    super(null);
    
    setTitle(title);
    super.setCommandListener(this);
    instance = this;
    setupCommands();
    openedFromMenu = fromMenu;
  }
  
  public static ProductListScreen getInstance() {
    return instance;
  }
  
  private static ItemList getProducts() {
    return Catalog.products;
  }
  
  public final void loadItems() throws ApplicationException {
    try {
      super.items.clear();
      final ItemList products = getProducts();
      if (products.size == 0) {
        return;
      }
      
      if (showingProducts) {
        // Iterates backwards, so the last product is drawn first, and row products.size - i - 1
        // mirrors that: with 5 products, i=3 lands on row 1. The row whose title matches
        // selectedCategory is preselected, which keeps the cursor on the book just left.
        for (int i = products.size - 1; i >= 0; i--) {
          final Audiobook product = (Audiobook) products.get(i);
          
          if (selectedCategory != null) {
            if (product.title.equals(selectedCategory.title)) {
              setSelectedIndex(products.size - i - 1);
            }
          }

          MenuItem menuItem = new MenuItem(this);
          menuItem.addItem(new ImageItem(Icons.listIcon));
          menuItem.addItem(new TextItem(product.title));
          menuItem.data = product;
          super.addItem(menuItem);
        }
      } else {
        ItemList sections = selectedCategory.sections;
        for (int i=0; i < sections.size; i++) {
          final Section section = (Section) sections.get(i);
          // Lists only sections the user owns; each duration goes through AudioBooks.toMillis and
          // Section.formatDuration into a sub item.
          if (Catalog.getInstance().isOwned(section.id)) {
            MenuItem menuItem = new MenuItem(this);
            menuItem.addItem(new ImageItem(Icons.itemIcon));
            menuItem.addItem(new TextItem(section.title));
            menuItem.data = section;
            menuItem.addSubItem(new TextItem(String.valueOf(Section.formatDuration(
                AudioBooks.toMillis(section.getDuration())))));
            super.addItem(menuItem);
            setSelectedIndex(0);
          }    
        }
        // Section mode hides the delete command, and setupCommands adds it back when returning to
        // products.
        removeCommandItem(deleteCommand);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void commandAction(Command c, Displayable displayable) {
    if (GlobalState.backCommand == c) {
      // Back first steps from sections to products. Only from the product list does it leave, to
      // CategoryMenu when opened from the menu and to the main menu otherwise.
      if (!showingProducts) {
        showingProducts = true;
        setupCommands();
        loadItems();
      } else if (openedFromMenu) {
        CategoryMenu menu = CategoryMenu.getInstance();
        menu.setBusy(false);
        GlobalState.display.setCurrent(menu);
      } else {
        Alveren.getInstance().displayMainMenu();
      }
    }
    else if (GlobalState.selectCommand == c
        || GlobalState.chooseCommand == c) {
      if (!showingProducts) {
        // play the section
        BaseItem selected = getSelectedItem();
        try {
          // Any existing player manager is destroyed before a new one is created for the chosen
          // section.
          Alveren.getInstance().destroyPlayerManager();
          
          PlayerManager playerManager = new PlayerManager(
              (Section)selected.data, RecordStoreManager
              .getStopIndex((Product)selected.data), false);
          
          Alveren.getInstance().setPlayerManager(playerManager);
          
          PlayerLoadingScreen screen = new PlayerLoadingScreen(
              (Product)selected.data, "", this);
          screen.startLoading();

          GlobalState.display.setCurrent(screen);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      } else {
        showingProducts = false;
        selectedCategory = (Audiobook) getSelectedItem().data; 
        loadItems();
        repaint();
      }
    } else if (((GlobalState.yesCommand == c) || ((GlobalState.deleteProgramCommand == c) && showingProducts)))  {
      GlobalState.display.setCurrent(this);
      repaint();
      setBusy(true);
      removeProgram();
      Alveren.getInstance().displayMyPrograms();
      setBusy(false);
    } else if (GlobalState.noCommand == c) {
      Alveren.getInstance().displayMyPrograms();
    } else if (GlobalState.informationCommand == c) {
      Section section = (Section) getSelectedItem().data;
      SectionScreen sectionScreen = new SectionScreen(section, this);
      GlobalState.display.setCurrent(sectionScreen);
    }
    // Every command is also forwarded to the shared application handler after local handling.
    Alveren.getInstance().commandAction(c, displayable);
  }
  
  /**
   * Removes the selected product from the user's programs, both on the
   * server and locally, and reloads the list.
   */
  private void removeProgram() {
    BaseItem selected = getSelectedItem();
    if (selected == null) {
      return;
    }
    // Resets the stored stop index to 0 for the selected product before the book is removed.
    RecordStoreManager.setStopIndex(0L, (Product)selected.data);
    final Audiobook audiobook = (Audiobook) getSelectedItem().data;
    // The server request carries the id of the book's first section.
    final int productId = ((Section)audiobook.sections.get(0)).id;
    // The server call runs on its own thread, so local removal and the reload do not wait for it,
    // and its errors are only printed.
    Thread remover = new Thread() {
      public void run() {
        try {
          final HttpConnection connection = (HttpConnection) Connector
              .open(Alveren.REMOVE_MY_PROGRAM 
                  + "?productId=" + productId 
                  + "&customerId=" + GlobalState.subscriberNumber);
          final InputStream stream = connection.openInputStream();
          connection.close();
          stream.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    remover.start();
    RecordStoreManager.removeBook(audiobook);
    loadItems();
    repaint();
    serviceRepaints();
    // The selection moves to the first row only when items remain.
    if (super.items.size > 0) {
      setSelectedIndex(0);
    }
  }

  private void setupCommands() {
    // With products present, the command bar holds choose and delete; with none, only back is
    // shown.
    commandItems.clear();
    final ItemList products = getProducts();
    CommandItem lastItem;

    if (null != products && products.size > 0) {
      addCommandItem(new CommandItem(GlobalState.chooseCommand,false));
      deleteCommand = new CommandItem(GlobalState.deleteProgramCommand,false);
      lastItem = deleteCommand;
    } else {
      lastItem = new CommandItem(GlobalState.backCommand,false);
    }
    addCommandItem(lastItem);
  }
}

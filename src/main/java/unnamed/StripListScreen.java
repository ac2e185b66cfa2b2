package unnamed;

import com.alveren.playerui.comics.ComicsScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * This screen lists comic strips. When a user chooses to see a new strip,
 * this event is fired to the corresponding comic screen so that the strip is
 * fetched.
 */
public final class StripListScreen extends BaseListScreen implements CommandListener {


  public ComicsScreen comics;

  /**
   * Constructor. After construction this screen populates the list with the
   * potential additional strip availability.
   * @param title the initial screen label
   * @param comicsScreen the comic screen the chosen strip is opened in
   */
  public StripListScreen(final String title, final ComicsScreen comicsScreen) {
    super(title);
    comics = comicsScreen;
    addStrips();
    
    super.setCommandListener(this);
    setTitle(Messages.get("GO_TO_STRIP"));
    addCommandItem(new CommandItem(GlobalState.chooseCommand,false));
  }
  
  /**
   * Populate the list with the potential strip availability, one entry for
   * every ten strips.
   */
  private void addStrips() {
    final ExtendedProduct comic = comics.comic;
    int total = comic.stripCount;
    final int pages = total / 10;
    final int remainder = total % 10;
    int current = 1;
    
    for (int i = 0; i < pages; i++) {
      final String name = Messages.get("STRIP") + " " + current;
      addStripItem(name, current);
      if (current > 1) {
        current += 10;
      }
      else {
        current += 9;
      }
    }
    
    // A partial last page still gets its own entry.
    if (remainder > 0) {
      final String name = Messages.get("STRIP") + " " + current;
      addStripItem(name, current);
    }
  }
  
  private void addStripItem(final String name, int index) {
    final MenuItem mi = new MenuItem(this);
    // The strip number is kept as an Integer and unwrapped when the entry is chosen.
    mi.data = new Integer(index);
    mi.addItem(new ImageItem(Icons.listIcon));
    mi.addItem(new TextItem(name));
    super.addItem(mi);
  }

  public void commandAction(Command command, Displayable d) {
    if (GlobalState.selectCommand == command
        || GlobalState.chooseCommand == command ) {
      
      final BaseItem selected = getSelectedItem();
      final Integer stripNumber = (Integer) selected.data;
      
      // The status shows the strip being fetched while the comic screen opens it.
      setStatusText(Messages.get("FETCH_STRIP") + " " + stripNumber.intValue());
      
      // The event is fired to the comic screen from which this screen has
      // been opened.
      comics.openPage(stripNumber.intValue());
    }
    
    else if (GlobalState.backCommand == command) {
      GlobalState.display.setCurrent(comics);
    }
    
    super.commandAction(command, d);
  }
}

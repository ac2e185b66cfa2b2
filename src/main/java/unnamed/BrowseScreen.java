/*
 * Top-level browse list with two fixed entries, audiobooks and comics, each with an icon, a label
 * and a count line. Selecting an entry opens that category through the getInstance() singleton.
 * Every command is then also forwarded to that singleton and to the base list.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class BrowseScreen extends BaseListScreen implements CommandListener {

	private BrowseScreen(String title) {
		super(title);
		buildCategories();
		super.setCommandListener(this);
		BrowseScreen.attachPlayerMenu(this);
	}

	public BrowseScreen(String title, String subtitle) {
		this(title);
		// The subtitle replaces the title that the private constructor set.
		super.setTitle(subtitle);
	}

	private void buildCategories() {
		MenuItem audiobooks = new MenuItem(this);
		audiobooks.addItem(new ImageItem(Icons.audioIcon));
		audiobooks.addItem(new TextItem("Ljudböcker"));
		audiobooks.addSubItem(new TextItem("80 program"));
		this.addItem(audiobooks);

		MenuItem comics = new MenuItem(this);
		comics.addItem(new ImageItem(Icons.comicIcon));
		comics.addItem(new TextItem("Tecknade Serier"));
		comics.addSubItem(new TextItem("4 album"));
		this.addItem(comics);
	}

	public final void commandAction(Command c, Displayable d) {
		// The busy state brackets all of the handling and is cleared after both forwards return.
		super.setBusy(true);
		if (GlobalState.selectCommand == c) {
			// The index order matches buildCategories: 0 is audiobooks and 1 is comics. Any other
			// index only reaches the forwards below.
			int mainChoice = super.selectedIndex;
			if (mainChoice == 0) {
				super.repaint();
				Alveren.getInstance().displayCategories();
			} else if (mainChoice == 1) {
				Alveren.getInstance().displayComics();
			}
		}
		Alveren.getInstance().commandAction(c, d);
		super.commandAction(c, d);
		super.setBusy(false);
	}

	/** Rebuilds the menu entries, which follow the player, the bookshelf and the SMS answer. */
	public void refresh() {
		// Clearing first keeps the player command and the menu items from being added twice.
		super.clearCommands();
		BrowseScreen.attachPlayerMenu(this);
		super.refresh();
	}

	private static void attachPlayerMenu(Screen screen) {
		if (Alveren.getInstance().isPlayerOn()) {
			GlobalState.addImageCommand(screen, Icons.rightArrowIcon, GlobalState.goToPlayerCommand);
		}
		GlobalState.addMainMenuItems(screen);
	}
}

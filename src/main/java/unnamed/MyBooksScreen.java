/*
 * Runs the user's bookshelf as a two-mode list controlled by showingBooks. Book mode lists a
 * subscription entry, placeholder entries for selectable books, purchased audiobooks and owned
 * issues. Section mode lists the owned sections of currentBook. commandAction moves between the
 * modes, opens the subscription info or the comic reader, plays a section, or removes a book. It
 * then passes every command on to Alveren.commandAction, except when it leaves early for the
 * placeholder entry. refreshItems rebuilds the list from Catalog each time the mode or the
 * contents change.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.playerui.comics.ComicsScreen;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MyBooksScreen extends BaseListScreen implements CommandListener {

	/**
	 * Book whose sections are listed in section mode; in book mode its title also picks which row
	 * gets preselected.
	 */
	public Audiobook currentBook;
	public boolean showingBooks = true;
	public CommandItem deleteCommand;
	/**
	 * Decides where Back goes from book mode: the category menu when true, otherwise the main
	 * menu.
	 */
	public boolean hasPurchases = false;

	public MyBooksScreen(String title) {
		super(null);

		super.setTitle(title);
		super.setCommandListener(this);

		super.showNavigation = true;

		// Only sets up the soft commands; the list stays empty until refreshItems runs.
		updateScreen();

		this.hasPurchases = false;
	}

	public final void refreshItems() throws ApplicationException {
		try {
			// Clears the list directly, so selectedIndex is not reset here.
			items.clear();
			ItemList ownedIds = Catalog.ownedIds;
			if (getSelectedItem() != null)
				System.out.println(getSelectedItem().data);
			if (showingBooks) {

				if (GlobalState.hasUnlimitedSubscription()) {
					MenuItem subscriptionItem;
					(subscriptionItem = new MenuItem(this)).addItem(new ImageItem(Icons.unlimitedIcon));
					subscriptionItem.addItem(new TextItem(Messages.get("MY_SUBSCRIPTION")));
					// A null data marks the subscription row; commandAction opens the subscription
					// info for it.
					subscriptionItem.data = null;
					addItem(subscriptionItem);
					setRightCommand(deleteCommand);
				}
				if (GlobalState.selectableBooks > 0) {
					for (int i = 0; i < GlobalState.selectableBooks; i++) {
						// Placeholder rows are recognised later by their name matching this
						// message text.
						MenuItem selectableItem = new MenuItem(Messages.get("MY_SELECTABLE_BOOK"), this);
						selectableItem.addItem(new ImageItem(Icons.bookIcon));
						selectableItem.addItem(new TextItem(Messages.get("MY_SELECTABLE_BOOK")));
						addItem(selectableItem);

					}
				}
				ItemList p = getProducts();
				// Walks the catalog backwards, so the last product comes out as the first book
				// row.
				for (int i = p.size - 1; i >= 0; i--) {

					Product book = (Audiobook) p.get(i);
					if ((currentBook != null) && (book.title.equals(currentBook.title))) {
						// Called before addItem, so items.size is the index the matching row is
						// about to receive.
						setSelectedIndex(items.size);
					}
					MenuItem mi = new MenuItem(this);
					mi.addItem(new ImageItem(Icons.bookIcon));
					mi.addItem(new TextItem(book.title));
					mi.data = book;
					addItem(mi);
				}
				for (int i = ownedIds.size - 1; i >= 0; i--) {
					Product issue;
					// Owned ids that Catalog cannot resolve to an issue get no row.
					if ((issue = Catalog.getInstance().findIssue(((Integer) ownedIds.get(i)).intValue())) != null) {
						MenuItem mi = new MenuItem(this);
						mi.addItem(new ImageItem(Icons.issueIcon));
						mi.addItem(new TextItem(issue.title));
						mi.data = issue;
						addItem(mi);
					}
				}
				// Book mode returns here, so the trailing setRightCommand runs only in section
				// mode.
				return;
			}
			ItemList sections = currentBook.sections;

			for (int i = 0; i < sections.size; i++) {
				Section section = (Section) sections.get(i);
				Catalog.getInstance();
				// Only owned sections are listed; each one added resets the selection to the top.
				if (Catalog.isOwned(section.id)) {
					MenuItem mi = new MenuItem(this);
					mi.addItem(new ImageItem(Icons.purchasedIcon));
					mi.addItem(new TextItem(section.title));
					mi.data = section;
					mi.addSubItem(new TextItem(String.valueOf(Section
							.formatDuration(AudioBooks.toMillis(section.getDuration())))));
					addItem(mi);
					setSelectedIndex(0);
				}
			}

			setRightCommand(deleteCommand);
		} catch (Exception ex) {
			// Any failure while rebuilding is printed and swallowed, leaving whatever rows were
			// already added.
			ex.printStackTrace();
		}
	}

	public final void keyPressed(int keyCode) {
		try {
			super.keyPressed(keyCode);
			// An Audiobook row rebuilds both soft commands; any other row shows the delete
			// command. With no rows, getSelectedItem is null, and the catch also skips the
			// repaint.
			if (getSelectedItem().data instanceof Audiobook) {
				updateScreen();
			} else {
				setRightCommand(deleteCommand);
			}
			repaint();
		} catch (Exception ex) {
		}
	}

	private void updateScreen() {
		clearCommands();

		Object object;
		// Left command is Choose when there are products or a subscription, otherwise Back.
		// deleteCommand is created only in the first case; otherwise it keeps its previous value.
		if (getProducts() != null && getProducts().size > 0 || GlobalState.hasUnlimitedSubscription()) {
			object = new CommandItem(GlobalState.chooseCommand, false);
			deleteCommand = new CommandItem(GlobalState.deleteProgramCommand, false);
		} else
			object = new CommandItem(GlobalState.backCommand, false);
		setLeftCommand((CommandItem) object);
		setRightCommand(deleteCommand);
	}

	private static ItemList getProducts() {
		return Catalog.products;
	}

	public void commandAction(Command c, Displayable d) {
		if (GlobalState.backCommand == c) {
			if (!showingBooks) {
				showingBooks = true;
				updateScreen();
				refreshItems();
			} else if (hasPurchases) {
				CategoryMenu categoryMenu;
				(categoryMenu = CategoryMenu.getInstance()).setBusy(false);
				GlobalState.display.setCurrent(categoryMenu);
			} else {
				Alveren.getInstance().displayMainMenu();
			}
		} else if (GlobalState.selectCommand == c || GlobalState.chooseCommand == c) {
			if (showingBooks) {
				BaseItem item = getSelectedItem();
				// Placeholder rows jump to the category list and pass the command straight on.
				if (Messages.get("MY_SELECTABLE_BOOK").equals(item.name)) {
					Alveren.getInstance().displayCategories();
					Alveren.getInstance().commandAction(c, d);
					return;
				}
				// Leaves book mode before branching; the comic branch below switches book mode
				// back on.
				showingBooks = false;
				if (getSelectedItem().data == null) {
					setBusy(true);
					InfoScreen subscriptionScreen;
					(subscriptionScreen = new InfoScreen(this)).loadText();
					GlobalState.display.setCurrent(subscriptionScreen);
					setBusy(false);
				} else if (getSelectedItem().data instanceof Audiobook) {
					currentBook = (Audiobook) getSelectedItem().data;
					refreshItems();
					repaint();
				} else {
					showingBooks = true;
					// Opens the comic at its stored strip index.
					int pageIndex = RecordStoreManager.getStripStopIndex((Product) item.data);
					Alveren.COMIC_SCREEN = new ComicsScreen(this, (Product) item.data, false, pageIndex);
					GlobalState.display.setCurrent(Alveren.COMIC_SCREEN);
				}
			} else {
				doPlay();
			}
		} else if (GlobalState.yesCommand == c || GlobalState.deleteProgramCommand == c && showingBooks) {
			GlobalState.display.setCurrent(this);
			repaint();
			setBusy(true);
			doRemoveProgram();
			Alveren.getInstance().displayMyBookshelf();
			setBusy(false);
		} else if (GlobalState.noCommand == c) {
			Alveren.getInstance().displayMyBookshelf();
		} else if (GlobalState.informationCommand == c) {
			SectionScreen previewScreen = new SectionScreen(
					(Section) getSelectedItem().data, this);
			GlobalState.display.setCurrent(previewScreen);
		}
		// Reached after every branch above, so Alveren sees each command too.
		Alveren.getInstance().commandAction(c, d);
	}

	/**
	 * Replaces any current player with one for the selected section, starting from its saved stop
	 * index, and shows the loading screen. Failures are only printed.
	 */
	private void doPlay() {
		BaseItem item = getSelectedItem();
		try {
			Alveren.getInstance().destroyPlayerManager();
			PlayerManager manager = new PlayerManager((Section) item.data,
					RecordStoreManager.getStopIndex((Product) item.data), false);
			Alveren.getInstance().setPlayerManager(manager);
			PlayerLoadingScreen loadingScreen;
			(loadingScreen = new PlayerLoadingScreen((Product) item.data, "", this)).startLoading();
			GlobalState.display.setCurrent(loadingScreen);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the saved stop index and tells the server on a background thread, using the id of the
	 * book's first section as productId. It then removes the book locally and rebuilds the list.
	 * The request runs separately, so its failure is only printed and the local removal still
	 * happens.
	 */
	private void doRemoveProgram() {
		BaseItem item = getSelectedItem();

		if (item != null && item.data instanceof Audiobook) {
			RecordStoreManager.setStopIndex(0L, (Product) item.data);
			Audiobook book = (Audiobook) getSelectedItem().data;
			final int productId = ((Section) book.sections.get(0)).id;
			// Notify the server in the background that the program was removed
			new Thread() {
				public void run() {
					try {
						HttpConnection connection = (HttpConnection) Connector.open(Alveren.REMOVE_MY_PROGRAM
								+ "?productId=" + productId + "&customerId=" + GlobalState.subscriberNumber);
						InputStream stream = connection.openInputStream();
						connection.close();
						stream.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.start();
			RecordStoreManager.removeBook(book);
			refreshItems();
			repaint();
			serviceRepaints();
		}
		// Whatever refreshItems produced, the selection goes back to the first row.
		if (items.size > 0) {
			setSelectedIndex(0);
		}
	}
}

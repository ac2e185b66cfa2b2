/*
 * Lists the sections of the book selected in ProgramListScreen, marking each one as free, owned or
 * priced. On Choose, a section that is owned, free or covered by unlimited status 6 or 7 starts
 * playing; any other section opens the purchase screen. Back returns to returnScreen when it is
 * set, otherwise to the program list. Each constructor stores itself in the static instance.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SectionListScreen extends BaseListScreen implements CommandListener {

	/**
	 * Most recently constructed screen, returned by getInstance.
	 */
	public static SectionListScreen instance;
	public Audiobook currentBook = null;
	public BookPurchaseScreen returnScreen = null;

	public SectionListScreen() {
		// The private constructor passes this text to BaseListScreen as the description, and the
		// line below sets the title.
		this(Messages.get("SECTIONS"));

		super.setTitle(Messages.get("SELECT_SECTION"));

	}
	public SectionListScreen(String title, String message,  BookPurchaseScreen ps)
	{
		// Title and message are unused; only the return screen is kept, after the sections are
		// already loaded.
		this();
		this.returnScreen=ps;

		

	}

	private SectionListScreen(String title) {
		super(title);

		loadSections();

		setCommandListener(this);
		setLeftCommand(new CommandItem(GlobalState.chooseCommand, false));
		GlobalState.addImageCommand(this, Icons.infoIcon, GlobalState.informationCommand);
		GlobalState.initScreen(this);
		instance = this;

	}

	private void loadSections() {

		ProgramListScreen programList = ProgramListScreen.getInstance();

		BaseItem selected;
		// With nothing selected in the program list, the screen stays empty.
		if ((selected = programList.getSelectedItem()) == null)
			return;

		this.currentBook = (Audiobook) selected.data;
		Catalog.getInstance();
		ItemList sections = Catalog.getSections(currentBook);
		ItemList ownedIds = Catalog.ownedIds;
		for (int i = 0; i < sections.size; i++) {
			Section section = (Section) sections.get(i);

			// Sections in an unlimited category lose their price text but keep the price icon.
			boolean alreadyPurchased = GlobalState.isUnlimitedCategory(section.category);
			MenuItem item = new MenuItem(this);
			ImageItem priceItem = new ImageItem(Icons.priceIcon);

			// For example, a price text of "10" gives " - 10 " followed by the currency label.
			String paymentMessage = " - " + section.getPriceText() + " "
					+ Messages.get("CURRENCY");
			// Free sections show no price; owned sections switch to the purchased icon and show no
			// price either.
			if (section.price == GlobalState.freePrice)
				paymentMessage = "";
			else {
				for (int j = 0; j < ownedIds.size; j++) {
					Integer ownedId = (Integer) ownedIds.get(j);
					if (ownedId.intValue() == section.id) {
						priceItem = new ImageItem(Icons.purchasedIcon);
						paymentMessage = "";
					}
				}
				if (alreadyPurchased)
					paymentMessage = "";
			}

			item.addItem(priceItem);
			item.addItem(new TextItem(section.title));
			item.data = section;

			TextItem durationItem;
			try {
				durationItem = new TextItem(String.valueOf(Section
						.formatDuration(AudioBooks.toMillis(section.getDuration())))
						+ paymentMessage);
			} catch (Exception ex) {

				// If formatting the duration throws, the section's fallback text is used instead.
				durationItem = new TextItem(section.getFallbackText()
						+ paymentMessage);
			}
			item.addSubItem(durationItem);

			this.addItem(item);
		}
		repaint();
	}

	public void commandAction(Command c, Displayable d) {

		if (GlobalState.backCommand == c) {
			setBusy(false);
			if (returnScreen == null) {
				ProgramListScreen.getInstance().setBusy(false);
				GlobalState.display.setCurrent(ProgramListScreen.getInstance());
			} else {
				returnScreen.setBusy(false);
				GlobalState.display.setCurrent(returnScreen);
			}

		} else if (GlobalState.selectCommand == c || GlobalState.chooseCommand == c) {
			setBusy(true);
			BaseItem item = getSelectedItem();
			try {
				Alveren.getInstance().destroyPlayerManager();
				Product selectedProduct = null;
				selectedProduct = (Product) item.data;
				Section section = (Section) selectedProduct;

				PlayerManager playerManager = null;

				Catalog.getInstance();
				boolean owned = Catalog.isOwned(section.id);
				
				// Owned, zero or negative price, or unlimited status 6 or 7 means the section can
				// play at once.
				if (owned || section.price <= 0.0
						|| GlobalState.unlimitedStatus == 6
						|| GlobalState.unlimitedStatus == 7) {

					playerManager = new PlayerManager(section,
							RecordStoreManager.getStopIndex(section), false);
					Alveren.getInstance().setPlayerManager(playerManager);

					PlayerLoadingScreen loadingScreen = new PlayerLoadingScreen(section, "",	this);

					loadingScreen.startLoading();
					GlobalState.display.setCurrent(loadingScreen);
					Catalog.getInstance();
					owned = Catalog.isOwned(section.id);
					// Sections played without owning them are added to the user's products.
					if (!owned) {
						Alveren.getInstance().addToMyProducts(section);
					}
					if (GlobalState.isUnlimitedCategory(section.category)) {
						// Unlimited-category sections are also registered with the server through
						// RemoteCaller.
						AddUnlimitedProductRequest request = new AddUnlimitedProductRequest(section.id);

						RemoteCaller rc = new RemoteCaller();
						rc.call(request);
					}
				} else {

					PurchaseScreen purchaseScreen = new PurchaseScreen(section, this);
					GlobalState.display.setCurrent(purchaseScreen);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Busy is cleared only on failure; on success the loading screen has already
				// replaced this one.
				setBusy(false);
			}
		} else if (GlobalState.informationCommand == c) {
			SectionScreen previewScreen = new SectionScreen(
					(Section) getSelectedItem().data, this);
			GlobalState.display.setCurrent(previewScreen);
		}
		// Every command, handled above or not, is also passed on to Alveren.
		Alveren.getInstance().commandAction(c, d);
	}

	public static SectionListScreen getInstance() {
		return instance;
	}

}

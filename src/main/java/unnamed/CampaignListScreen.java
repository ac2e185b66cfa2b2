/*
 * Lists campaign products, each row showing a cover image, title and author, with the Product kept
 * as the row's data. Selecting a free product, with price zero or less, looks it up in the catalog
 * and starts playback from its stored stop index through a loading screen. Selecting a priced
 * product opens a purchase screen. Every command is then passed to the application controller, and
 * the busy flag is cleared on both the normal and the exception path.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class CampaignListScreen extends BaseListScreen implements CommandListener {

    public ItemList products = new ItemList();


    public CampaignListScreen(String title, ItemList products) {
	super(title);
	// Replaces the empty list set in the field initializer. A null argument makes populate add no
	// rows.
	this.products = products;
	populate();
	setCommandListener(this);

	CategoryMenu.addMenuCommands(this);
    }

    private void populate() {
	if (products != null) {
	    for (int i = 0; i < products.size; i++) {
		MenuItem item;
		item = new MenuItem(this);

		// Icon
		Product product = (Product) products.get(i);

		Image image = Icons
			.loadImage(product.getCoverUrl());

		ImageItem image1 = new ImageItem(image);
		item.addItem(image1);

		// Title
		TextItem title = new TextItem(product.title);
		item.addItem(title);
		// The Product kept here is what commandAction reads back from the selected row.
		item.data = product;

		TextItem info = new TextItem(Messages.get("BY") + " " + product.getAuthor());
		item.addSubItem(info);

		addItem(item);
	    }
	}
    }

    public final void commandAction(Command command, Displayable displayable) {
	try {
	    setBusy(true);
	    if (GlobalState.selectCommand == command || GlobalState.chooseCommand == command) {
		BaseItem item = getSelectedItem();
		Product product = (Product) item.data;
		// Free products start playback directly
		if (product.price <= 0) {
		    // The free product is looked up again in the catalog by id, and the result must be a
		    // Section for the cast to succeed.
		    Section section = (Section) Catalog.getInstance().findProduct(product.id, false);
		    PlayerManager player = new PlayerManager(section, RecordStoreManager.getStopIndex(section), false);
		    Alveren.getInstance().setPlayerManager(player);
		    PlayerLoadingScreen loadingScreen = new PlayerLoadingScreen(section, "", this);
		    loadingScreen.startLoading();

		    GlobalState.display.setCurrent(loadingScreen);
		}
		else {
		    Screen purchaseScreen = new PurchaseScreen(product, this);
		    GlobalState.display.setCurrent(purchaseScreen);
		}
	    }
	    // Runs after the selection handling for every command, including select and choose.
	    Alveren.getInstance().commandAction(command, displayable);

	    setBusy(false);
	} catch (Exception e) {
	    e.printStackTrace();
	    setBusy(false);
	}
    }
}

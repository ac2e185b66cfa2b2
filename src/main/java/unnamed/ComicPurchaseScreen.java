/*
 * Presents a comic product as a three-entry menu (preview, buy, discount code) and runs the
 * purchase dialogs. onEnter builds the entries, paintList draws the album title and strip count
 * above them, and commandAction acts on the selected index or on commands coming back from the
 * confirm screens it opens, with this object as their listener. A buy sends a PaymentRequest
 * through RemoteCaller and passes it to onPurchaseResult, which picks an error, unavailable or
 * thanks screen from its resultCode. The product must be an ExtendedProduct, because painting and
 * playback cast to it.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.playerui.comics.ComicsScreen;
import com.alveren.pojos.Product;
import com.alveren.ui.ConfirmScreen;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ComicPurchaseScreen extends PurchaseScreen {

    public ConfirmScreen comicConfirmScreen = null;

    public ComicPurchaseScreen(Product product, Screen previousScreen) {
        super(product, previousScreen);
        super.product = product;
        super.previousScreen = previousScreen;
    }

    /**
     * The menu is rebuilt on every entry, and the order of the addItem calls fixes the indices
     * that commandAction checks: 0 preview, 1 buy, 2 discount code.
     */
    public final void onEnter() {
        super.items.clear();

        MenuItem previewItem = new MenuItem("PREVIEW_COMIC", this);
        previewItem.addItem(new ImageItem(Icons.listIcon));
        previewItem.addItem(new TextItem(Messages.get("PREVIEW_COMIC")));
        super.addItem(previewItem);

        MenuItem purchaseItem = new MenuItem("BUY", this);
        purchaseItem.addItem(new ImageItem(Icons.listIcon));
        purchaseItem.addItem(new TextItem(Messages.getWithArg("BUYING_COMIC", super.product.getPriceText())));
        super.addItem(purchaseItem);

        MenuItem discountCodeItem = new MenuItem(this);
        discountCodeItem.addItem(new ImageItem(Icons.listIcon));
        discountCodeItem.addItem(new TextItem(Messages.get("INSERT_DISCOUNT_CODE")));

        // Selection goes back to the preview entry each time the screen is entered.
        super.setSelectedIndex(0);

        super.addItem(discountCodeItem);
    }

    public final void paintList(Graphics g) {
        super.screenHeight = this.getHeight();
        // Content starts 25 pixels below the scroll offset; each drawTextBox returns the y below
        // its box, and gaps of 5 and 3 pixels follow the title and strip count lines.
        int y = super.pageScrollY + 20 + 5;
        int screenWidth = this.getWidth();
        int screenHeight = this.getHeight();

        g.setColor(Colors.colorBackground);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(Colors.colorDivider);
        g.setFont(Fonts.smallFont);

        // Draw title.
        y = GlobalState.drawTextBox(g, Messages.getWithArg("SELECTED_ALBUM", super.product.title), 6, y) + 5;
        y = GlobalState.drawTextBox(g, Messages.getWithArg("NUMBER_OF_STRIPS", String.valueOf(((ExtendedProduct) super.product).stripCount)), 6, y) + 3;

        super.paintContent(g, 0, y, screenWidth, screenHeight);
        // Content height is the text header plus a fixed 100 pixels, not a measure of the menu
        // items.
        super.contentHeight = y + 100;

        super.paintCommands(g);
    }

    public final void commandAction(final Command c, Displayable d) {

        if (GlobalState.backCommand == c) {
            super.previousScreen.setBusy(false);
            GlobalState.display.setCurrent(super.previousScreen);
        } else if (GlobalState.acknowledgeCommand == c) {
            try {
                this.startPlayback(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Confirm and yes come from information screens and return to this screen; no does the
        // same but returns early, so it is not forwarded at the end.
        if (GlobalState.confirmCommand == c || GlobalState.yesCommand == c) {
            setBusy(false);
            GlobalState.display.setCurrent(this);
        } else if (GlobalState.noCommand == c) {
            setBusy(false);
            GlobalState.display.setCurrent(this);
            return;
        }

        // okCommand is the button on the thanks screen from showThanks, so dismissing it opens the
        // full comic rather than the demo.
        if (GlobalState.okCommand == c) {
            try {
                this.startPlayback(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (GlobalState.selectCommand == c || GlobalState.chooseCommand == c) {
            setBusy(true);
            // The busy flag set here is cleared by onPurchaseResult or by the confirm, yes and no
            // branches when the user comes back.
            int idx = super.selectedIndex;
            if (idx == 0) {
                try {
                    this.startPlayback(true);
                } catch (Exception e) {
                }
            } else if (idx == 1) {
                // Without a valid number the user only gets an information screen with
                // confirmCommand; otherwise the prompt offers accept and no and quotes the price
                // cut to an int.
                if (!GlobalState.hasValidNumber()) {
                    comicConfirmScreen = new ConfirmScreen(Messages.get("INFORMATION"), Messages.get("IPX_ERROR_MESSAGE"), GlobalState.confirmCommand, null, this);
                    comicConfirmScreen.setCommandListener(this);
                    GlobalState.display.setCurrent(comicConfirmScreen);
                } else {
                    comicConfirmScreen = new ConfirmScreen(Messages.get("INFORMATION"), Messages.getWithTwoArgs("COMIC_CONFIRM_PURCHASE", super.product.title, String.valueOf((int) super.product.price)), GlobalState.acceptCommand, GlobalState.noCommand, this);
                    comicConfirmScreen.setCommandListener(this);
                    GlobalState.display.setCurrent(comicConfirmScreen);
                }
            } else {
                DiscountCodeScreen discountCodeScreen = new DiscountCodeScreen(this, super.product);
                GlobalState.display.setCurrent(discountCodeScreen);
            }
        } else if (GlobalState.acceptCommand == c) {
            // Relies on comicConfirmScreen having been set by the index 1 branch, since accept is
            // attached to that prompt in this class.
            comicConfirmScreen.setStatusText(Messages.get("PERFORMING_PURCHASE"));
            RemoteCaller serviceCaller = new RemoteCaller();
            PaymentRequest request = new PaymentRequest(super.product.id, super.discountCode, 2, false);
            // If the phone number cannot be fetched, the service is not called and the failure is
            // reported as resultCode 2, the payment-unavailable case.
            try {
                GlobalState.fetchPhoneNumber();
            } catch (ApplicationException ape) {
                request.resultCode = 2;
                this.onPurchaseResult(request);
                return;
            }
            serviceCaller.call(request);
            // The result is handled on the same thread as soon as call returns.
            this.onPurchaseResult(request);

        }
        // Every command except confirm is also forwarded to the shared Alveren handler, including
        // ones handled above; no and a failed phone-number fetch return before this line.
        if (GlobalState.confirmCommand != c) Alveren.getInstance().commandAction(c, d);
    }

    /**
     * Failures while building ComicsScreen are caught and printed here, so the catch blocks of
     * callers see none; demo true opens the preview.
     */
    public final void startPlayback(boolean demo) throws Exception {
        try {
            Alveren.COMIC_SCREEN = new ComicsScreen(this, (ExtendedProduct) super.product, demo);
            GlobalState.display.setCurrent(Alveren.COMIC_SCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A paid product gets the purchase thanks text with an empty second argument; a free one
     * (price 0 or less) gets the selection thanks text.
     */
    private static void showThanks(Product product, Command okCommand, CommandListener listener, Screen backScreen) {
        ConfirmScreen thanks = null;
        String msg = null;

        if (product.price > 0) {
            msg = Messages.getFormatted("COMIC_PURCHASE_THANKS", new String[]{product.title, ""});
        } else {
            msg = Messages.getWithArg("SELECTION_THANKS", product.title);
        }

        thanks = new ConfirmScreen(Messages.get("PURCHASE_CONFIRMATION"), msg, okCommand, null, backScreen);
        thanks.setCommandListener(listener);
        GlobalState.display.setCurrent(thanks);
    }

    /**
     * Busy is cleared for every result code; codes other than 0, 1 and 2 change nothing else.
     */
    public final void onPurchaseResult(PaymentRequest request) {
        setBusy(false);
        if (request.resultCode == 1) {
            // Network error.
            ConfirmScreen confirmScreen = Alveren.getNetworkErrorScreen(this);
            confirmScreen.setCommandListener(this);
            GlobalState.display.setCurrent(confirmScreen);
        } else if (request.resultCode == 0) {
            // The purchase went through successfully.
            try {

                // A failure to record ownership is printed, and the thanks screen still appears.
                Catalog.ownedIds.add(new Integer(super.product.id));
            } catch (Exception e) {
                e.printStackTrace();
            }

            ComicPurchaseScreen.showThanks(super.product, GlobalState.okCommand, this, this);
        } else if (request.resultCode == 2) {
            // The payment service is not available.
            ConfirmScreen c = null;
            c = new ConfirmScreen(Messages.get("INFORMATION"), Messages.get("IPX_NOT_WORKING"), GlobalState.confirmCommand, null, this);
            c.setCommandListener(this);
            GlobalState.display.setCurrent(c);

        }
    }
}

package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.ConfirmScreen;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * STATE_READY, STATE_PURCHASE and STATE_DOWNLOAD are 1, 2 and 3. Each finished page load adds one
 * to state, so pages must load in this order to match.
 */
public final class ProductScreen extends BaseListScreen implements CommandListener {
	public String pageContent;
	public int state;
	public final Font smallFont;
	public int STATE_READY = 1;
	public int STATE_PURCHASE = 2;
	public int STATE_DOWNLOAD = 3;
	public int pageScrollY = 2;
	public int productId;
	public boolean firstPaint = true;
	public ProductScreen(Screen parent) {
		super(null);
		setFullScreenMode(true);
		clearCommands();
		setCommandListener(this);
		CommandItem yes = new CommandItem(false);
		yes.addItem(new TextItem(GlobalState.yesCommand.getLabel()));
		yes.command = GlobalState.yesCommand;
		addCommandItem(yes);
		CommandItem no  = new CommandItem(false);
		no.addItem(new TextItem(GlobalState.noCommand.getLabel()));
		no.command = GlobalState.noCommand;
		addCommandItem(no);
		
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Blocks the constructor until the page is loaded, which moves state from 0 to
		// STATE_READY.
		loadPage(STATE_READY);
		setBusy(false);
		RecordStoreManager.saveToStore("2", String.valueOf(System.currentTimeMillis()));
		RecordStoreManager.saveToStore("16", String.valueOf(GlobalState.lastUpdateTime));
	}
	
	public final void paint(Graphics g) {
		try {
			// Stores the screen width and loads the player logo once, on the first paint, when the
			// canvas size is known.
			if (firstPaint) {
				GlobalState.screenWidth = getWidth();
				Icons.loadPlayerLogo();
				firstPaint = false;
			}
			int y = 4 + Icons.headerImage.getHeight();
			int height = getHeight();
			String[] lines;
			g.setColor(Colors.colorBackground);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(Colors.colorDivider);
			g.setFont(smallFont);
			g.setFont(Fonts.smallFont);
			int h = 2;
			int w = getWidth() - 10;
			// In the purchase page, field 0 of pageContent is the intro and field 1 is not drawn.
			// Fields 2 and up become icon-marked entries. The yes and no commands are rebuilt on
			// every paint.
			if (state == STATE_PURCHASE) {
				y += pageScrollY;
				String[] product;
				clearCommands();
				CommandItem yes = new CommandItem(false);
				yes.addItem(new TextItem(GlobalState.yesCommand.getLabel()));
				yes.command = GlobalState.yesCommand;
				addCommandItem(yes);
				CommandItem no  = new CommandItem(false);
				no.addItem(new TextItem(GlobalState.noCommand.getLabel()));
				no.command = GlobalState.noCommand;
				addCommandItem(no);
				product = StringUtil.split(pageContent, ';');
				y = drawLines(g, 3, y, StringUtil.wrap(product[0], Fonts.smallFont, w, w));
				y += 5;
				for (int i = 2; i < product.length; i++) {
					g.drawImage(Icons.listIcon, 1, y, Graphics.TOP | Graphics.LEFT);
					lines = StringUtil.wrap(product[i], Fonts.smallFont, w, w);
					y = drawLines(g, h + Icons.listIcon.getWidth(), y, lines);
					y += 5;
				}
			} else {
				if (state == STATE_DOWNLOAD) {
					super.items.clear();
					y = drawLines(g, 2, y, StringUtil.wrap(pageContent, Fonts.smallFont, w, w));
			        clearCommands();
					CommandItem ok = new CommandItem(false);
					ok.addItem(new TextItem(GlobalState.okCommand.getLabel()));
					ok.command = GlobalState.okCommand;
					addCommandItem(ok);
				} else {
					// The ready page needs at least three fields. Field 2 is parsed as the
					// productId that purchase sends, and a non-numeric value throws into the catch
					// below.
					String[] product;
					int top;
					product = StringUtil.split(pageContent, ';');
					lines = StringUtil.wrap(product[0], Fonts.smallFont, w, w);
					y = drawLines(g, h, y, lines);
					y += 15;
					lines = StringUtil.wrap(product[1], Fonts.smallFont, w, w);
					top = drawLines(g, h, y, lines);
					y = top;
					productId = Integer.valueOf(product[2]).intValue();
					lines = StringUtil.wrap((product.length > 1) ? product[1] : product[0], Fonts.smallFont, w, w);
					g.setColor(Colors.colorDivider);
					g.setFont(Fonts.smallFont);
					y += Fonts.smallFont.getHeight();
					y = drawLines(g, h, y, lines);
					paintContent(g, 1, top, getWidth(), getHeight());
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		// Status, commands and overlay are still painted when drawing the page content threw.
		paintStatus(g);
		paintCommands(g);
		paintOverlay(g);
	}
	
	private int drawLines(Graphics g, int x, int y, String[] lines) {
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
			y += Fonts.smallFont.getHeight();
		}
		return y;
	}
	
	public final void commandAction(Command c, Displayable d) {
		pageScrollY = 2;
		// This test must come before the general branch below. Otherwise OK on the ready page
		// would be treated as acceptance instead of going to the categories.
		if (c == GlobalState.okCommand && state == STATE_READY) {
			RecordStoreManager.saveToStore("17", "0");
			GlobalState.unlimitedStatus = 0;
			Icons.loadPlayerLogo();
			setBusy(true);
			Alveren.getInstance().displayCategories();
			return;
		} else if (c == GlobalState.yesCommand || c == GlobalState.okCommand || c == GlobalState.selectCommand) {
			setBusy(true);
			if (state == STATE_READY) {
				try {
					RecordStoreManager.saveToStore("17", "1");
					loadPage(STATE_PURCHASE);
				} catch (Exception e) {
					Alveren.getInstance().displayMainMenu();
				}
			} else if (state == STATE_PURCHASE) {
				setStatusText(Messages.get("PERFORMING_PURCHASE"));
				purchase();
			} else if (state == STATE_DOWNLOAD) {
				setStatusText(Messages.get("DOWNLOAD_TITLE"));
				(new SmsConsentScreen()).submitSubscription(true);
				setBusy(true);
				Alveren.getInstance().displayCategories();
			}
			// Runs after every branch above, including after the categories screen has been shown.
			setBusy(false);
		} else if (c == GlobalState.noCommand) {
			if (state != STATE_DOWNLOAD) {
				GlobalState.unlimitedStatus = 0;
			}
			Icons.loadPlayerLogo();
			setBusy(true);
			RecordStoreManager.saveToStore("17", "0");
			Alveren.getInstance().displayMainMenu();
		} else if (c == GlobalState.okCommand) {
			setBusy(true);
			RecordStoreManager.saveToStore("17", "0");
			Alveren.getInstance().displayCategories();
		} else if (c == GlobalState.confirmCommand) {
			setBusy(true);
			RecordStoreManager.saveToStore("17", "0");
			Alveren.getInstance().displayMainMenu();
		} else if (c == GlobalState.backCommand) {
			Alveren.getInstance().displayMainMenu();
		}
	}
	
	/**
	 * DOWN has no lower bound. UP moves only while the offset is negative, and an overshoot above
	 * zero resets it to 2.
	 */
	public final void keyPressed(int keyCode) {
		try {
			int gameAction = getGameAction(keyCode);
			if (gameAction == Canvas.UP && pageScrollY < 0) {
				pageScrollY += 10;
    			if (pageScrollY > 0) pageScrollY = 2;
    			repaint();
			} else if (gameAction == Canvas.DOWN) {
	            pageScrollY -= 10;
	            repaint();
			}
			super.keyPressed(keyCode);		
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	// loads the page on a worker thread and waits until it is done
	private void loadPage(int toState) {
		// Polls every 100 ms on the calling thread, so the constructor or command handler does not
		// return until the request has finished.
		PageLoader pageLoader = new PageLoader(toState);
		pageLoader.start();
		while (!pageLoader.done) {
	    	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private final class PageLoader extends Thread {
		private int page;
		/**
		 * volatile lets the polling thread see the change without a lock.
		 */
		volatile boolean done = false;
		PageLoader(int page) {
			this.page = page;
		}
		public final void run() {
			UnlimitedTextRequest textRequest =
				new UnlimitedTextRequest(page, productId);
			RemoteCaller caller = new RemoteCaller();
			caller.call(textRequest);
			// pageContent and state are written before done. Once loadPage sees done as true, it
			// also sees both of these values.
			pageContent = textRequest.text;
			// Advances by one whatever page was requested. loadPage(STATE_DOWNLOAD) from the
			// purchase state gives 3.
			state++;
			done = true;
		}
	}
	
	private void purchase() {
		PaymentRequest paymentRequest = new PaymentRequest(productId, null, 1, false);
		try {
			GlobalState.fetchPhoneNumber();
		} catch (ApplicationException ae) {
			// Code 2 is set before the call, and the request is still sent afterwards.
			paymentRequest.resultCode = 2; 
		}
		RemoteCaller caller = new RemoteCaller();
		caller.call(paymentRequest);
		handlePurchaseResult(paymentRequest);
	}
	
	/**
	 * Code 1 shows the network error screen and code 0 loads the download page. Code 2 shows an
	 * information screen. Any other code leaves the current screen. Both dialogs send their
	 * commands back to commandAction here.
	 */
	private void handlePurchaseResult(PaymentRequest purchaseRequest) {
		setBusy(false);
		if (purchaseRequest.resultCode == 1) {
			ConfirmScreen noConnection = Alveren.getNetworkErrorScreen(this);
			noConnection.setCommandListener(this);
			GlobalState.display.setCurrent(noConnection);
		} else if (purchaseRequest.resultCode == 0) {
			loadPage(STATE_DOWNLOAD);
			GlobalState.unlimitedStatus = 6;
			Icons.loadPlayerLogo();
		} else if (purchaseRequest.resultCode == 2) {
			ConfirmScreen ok = new ConfirmScreen(Messages.get("INFORMATION"),
			Messages.get("IPX_NOT_WORKING"), GlobalState.confirmCommand, null, this);
			ok.setCommandListener(this);
			GlobalState.display.setCurrent(ok);
		}
	}
	
}

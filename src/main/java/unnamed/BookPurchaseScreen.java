/*
 * Shows the purchase options for one audiobook section and carries out the choice. The constructor
 * calls onEnter, which fetches price data with a blocking PriceInfoRequest and rebuilds the menu.
 * paintList then draws a rounded info block for the book above the inherited list. commandAction
 * sends menu selections and confirmation-dialog commands to purchaseSection, performPurchase or
 * startPlayback. Purchase outcomes come back through onPurchaseResult, which picks the next screen
 * from the request's result code. Shared state includes the scroll fields, the fetched details,
 * the discount code and GlobalState.selectableBooks.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.playerui.PlayerScreen;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;
import com.alveren.ui.ConfirmScreen;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BookPurchaseScreen extends PurchaseScreen implements CommandListener {

    /**
     * Total height drawn by the last paintList call. keyPressed compares it with viewHeight to
     * decide whether DOWN may scroll.
     */
    public int		bookContentHeight = 0;
    /** The movement in Y direction */
    public int		scrollY	= 5;
    /**
     * Overwritten with getHeight() on every paint, so 300 only matters before the first repaint.
     */
    public int		viewHeight = 300;

    public Screen	parentScreen;
    public ConfirmScreen	bookConfirmScreen;
    /**
     * Price and discount returned by the server. addBuyOptions and the confirmation texts read
     * them after onEnter has filled them.
     */
    private PriceInfoRequest	details;

    public Product	bookSection;
    public String	bookDiscountCode;

    /**
     * Screen-specific commands, told apart in commandAction by identity, not by label.
     */
    public static final Command	okCommand	= new Command(Messages.get("OK"), Command.ITEM, 1);
    public static final Command	yesCommand	= new Command(Messages.get("YES"), Command.ITEM, 1);


    public BookPurchaseScreen(Product product, Screen caller) {
	super();

	// Positions the inherited list half a screen down; for a screen height of 320 this is 160.
	scrollOffset = (int) (0.5 * GlobalState.screenHeight);
	this.bookSection = product;
	parentScreen = caller;

	setCommandListener(this);

	// Runs the blocking price request while the object is still being built. If it fails, the
	// error screen is shown and the exception leaves the constructor.
	onEnter();

	CategoryMenu.addMenuCommands(this);
	System.gc();
    }


    /**
     * Rebuilds the whole menu from the server's current prices, so it can be called again after
     * the discount code changes.
     */
    public final void onEnter()  {

	Product product = this.bookSection;
	BaseItem item;
	Audiobook audioBook = null;

	// The audiobook comes from the selected row of the program list. When no list instance exists,
	// it comes from the player's current product.
	BaseListScreen screen = ProgramListScreen.getInstance();

	if (screen == null) {
	    audioBook = ((Section) PlayerScreen.getCurrentProduct()).audiobook;
	}
	else {
	    item = (BaseItem) screen.getSelectedItem();
	    audioBook = (Audiobook) item.data;
	}
	Catalog.getInstance();
	ItemList sections = Catalog.getSections(audioBook);

	// The multi-section flag tells the server whether a per-section price applies. On the first
	// call from the constructor bookDiscountCode is still null.
	details = new PriceInfoRequest(product.id,
		sections.size > 1, bookDiscountCode);

	RemoteCaller caller = new RemoteCaller();
	try {
	    caller.call(details);
	} catch (ChainedException e) {
	    e.printStackTrace();

	    ConfirmScreen confirmScreen = new ConfirmScreen("Kopplingsfel", Messages.get("COULD_NOT_CONTACT_SERVER"),
		    okCommand, null, parentScreen);

	    confirmScreen.setCommandListener(this);

	    GlobalState.display.setCurrent(confirmScreen);

	    // Rethrown after the error screen so the caller does not go on to build a menu with no
	    // price data.
	    throw e;
	}

	// Clearing first keeps repeated onEnter calls from adding duplicate rows.
	items.clear();
	if (GlobalState.selectableBooks > 0) {
	    addItem(Messages.get("SELECT_LISTEN_BOOK"), Icons.listIcon);
	}

	// For status 6 or 7 a section-choice row replaces all buy options.
	if (GlobalState.unlimitedStatus == 6 || GlobalState.unlimitedStatus == 7) {
	    addItem(Messages.get("SELECT_SECTION"), Icons.listIcon);
	}
	else {
	    addBuyOptions(sections);
	}

	addItem(Messages.get("INFORMATION"), Icons.listIcon);
	addItem(Messages.get("PREVIEW"), Icons.listIcon);
    }

    /**
     * The whole-book row always appears. The per-section row is added only when there are at least
     * two sections. The discount-code row comes last.
     */
    private void addBuyOptions(ItemList sections) {

	int price = details.price;

	addCommandItem("BUYWHOLEBOOK",
		Messages.getFormatted("BUYING_WHOLE_BOOK",
		new String[] { price + "" }), Icons.listIcon);

	if (sections.size > 1) {
	    addCommandItem(
		    "EPISODE",
		    Messages.getFormatted("BUYING_FROM_FULL_AUDIOBOOK",
		    new String[] { details.discount + "" }), Icons.listIcon);
	}

	addItem(Messages.get("INSERT_DISCOUNT_CODE"), Icons.listIcon);
    }

    private void addCommandItem(String command, String label, Image image) {
	MenuItem item = new MenuItem(command, this);

	ImageItem imageItem = new ImageItem(image);
	item.addItem(imageItem);

	TextItem textItem = new TextItem(label);
	item.addItem(textItem);

	this.addItem(item);
    }

    private void addItem(String label, Image image) {
	// The label also serves as the command string, so commandAction can recognise these rows by
	// their localized text.
	addCommandItem(label, label, image);
    }

    public final void paintList(Graphics g) {
	// Refreshed on every paint so keyPressed compares against the real canvas height.
	viewHeight = getHeight();
	int top = scrollY+25;
	int w = getWidth();
	int h = getHeight();
	final int LEFT = 0;

	g.setColor(Colors.colorBackground);
	g.fillRect(0, 0, w, h);

	g.setColor(Colors.colorDivider);

	int offset = 0; // y position below the header block

	g.setFont(Fonts.smallFont);

	Audiobook program = ((Section)bookSection).audiobook;

	String title = program.title;
	String desc = Messages.get("BY") + " " + program.author;
	String subDesc = program.getTotalDuration() + " - "
		+ program.sections.size + " " + Messages.get("SECTION");

	// drawTextBlock returns the y below its last line, and that y already includes top. Example:
	// scrollY 5, font height 12, one line each for four blocks gives 30+48 = 78, plus 5 and then
	// 3, so the list starts at 86.
	offset += drawTextBlock(g, title, desc, subDesc, top, 6) + 5;

	final int MARGIN = 3;
	offset += MARGIN;
	super.paintContent(g, LEFT, offset, w, h);

	// Adds a fixed 90 below the list start. With the numbers above, bookContentHeight becomes 176.
	offset += 90;
	bookContentHeight = offset;

	paintCommands(g);
    }

    /**
     * Wraps the title, author line, duration line and a fixed message to the screen width minus
     * 30. The background's height is the font height times the total number of wrapped lines.
     */
    private static int drawTextBlock(Graphics g, String title, String desc,
	    String subDesc, int offset, int leftMargin) {
	String infoLines[] = StringUtil.wrap(desc, Fonts.smallFont, GlobalState.screenWidth - 30, GlobalState.screenWidth - 30);
	String timeLines[] = StringUtil.wrap(subDesc, Fonts.smallFont, GlobalState.screenWidth - 30, GlobalState.screenWidth - 30);
	String titles[] = StringUtil.wrap(title, Fonts.smallFont, GlobalState.screenWidth - 30, GlobalState.screenWidth - 30);
	int roundedCornersArc = 10;
	String recommendTitle[] = StringUtil.wrap(Messages.get("TO_DO"), Fonts.smallFont, GlobalState.screenWidth - 30, GlobalState.screenWidth - 30);

	g.setColor(Colors.colorBackground);

	//Draw text background
	int startX=2,startY=offset,width=GlobalState.screenWidth-5,height=(Fonts.smallFont.getHeight()*(infoLines.length+timeLines.length+titles.length+recommendTitle.length)),roundWidth=roundedCornersArc,roundHeight=roundedCornersArc;
	g.setColor(Colors.colorLight);
	g.fillRoundRect(startX, startY, width, height, roundWidth, roundHeight);

	g.setColor(Colors.colorSilver);
	g.drawRoundRect(startX, startY, width, height, roundWidth, roundHeight);


	g.setColor(Colors.colorDivider);
	// Titles use the bold font but advance by the small font's height, which keeps the row count
	// consistent with the background height.
	for(int i=0;i<titles.length;i++){
	    g.setFont(Fonts.boldSmallFont);
	    g.drawString(titles[i], leftMargin, offset, Graphics.TOP | Graphics.LEFT);
	    offset += Fonts.smallFont.getHeight();
	}
	g.setFont(Fonts.smallFont);
	for(int i=0;i<infoLines.length;i++){
	    g.drawString(infoLines[i], leftMargin, offset, Graphics.TOP | Graphics.LEFT);
	    offset += Fonts.smallFont.getHeight();
	}
	for(int i=0;i<timeLines.length;i++){
	    g.drawString(timeLines[i], leftMargin, offset, Graphics.TOP | Graphics.LEFT);
	    offset += Fonts.smallFont.getHeight();
	}

	for(int i=0;i<recommendTitle.length;i++){
	    g.drawString(recommendTitle[i], leftMargin, offset, Graphics.TOP | Graphics.LEFT);
	    offset += Fonts.smallFont.getHeight();
	}


	return offset;
    }

    /**
     * The checks are mostly independent ifs, not one chain, so a command can match several blocks.
     * Unless a branch returns, every command except confirmCommand is passed on to the application
     * controller at the end. Any exception is printed and swallowed.
     */
    public final void commandAction(Command command, Displayable displayable) {
	try {	System.out.print(command);

	// Resets busy on both screens before returning to the program list. It does not return, so the
	// command is also forwarded at the end.
	if (GlobalState.backCommand == command) {
	    setBusy(false);
	    ProgramListScreen.getInstance().setBusy(false);
	    GlobalState.display.setCurrent(ProgramListScreen.getInstance());
	}
	if (okCommand == command) {
	    GlobalState.display.setCurrent(parentScreen);
	    return;
	}
	else if (GlobalState.acknowledgeCommand == command) {
	    // Playback starts before the single-section payment request is sent with wholeBook false.
	    startPlayback(false);

	    PaymentRequest request = new PaymentRequest(bookSection.id, bookDiscountCode, 1, false);
	    RemoteCaller caller = new RemoteCaller();
	    caller.call(request);
	}
	if (GlobalState.confirmCommand == command || GlobalState.yesCommand == command) {
	    setBusy(false);
	    GlobalState.display.setCurrent(this);
	}
	else if (GlobalState.noCommand == command) {
	    setBusy(false);
	    GlobalState.display.setCurrent(this);
	    return;
	}

	if (GlobalState.okCommand == command) {

	    try {
		startPlayback(false);
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}

	if (GlobalState.selectCommand == command || GlobalState.chooseCommand == command) {
	    setBusy(true);
	    // Rows are matched by the name of the selected item against localized texts and the fixed
	    // command strings.
	    String label = getSelectedItem().name;
	    System.out.println("-----> LABEL: " + label);
	    if (Messages.get("PREVIEW").equals(label)) {
		try {
		    startPlayback(true);
		} catch (Exception e) {
		}
		return;
	    }
	    else if (Messages.get("SELECT_LISTEN_BOOK").equals(label)) {
		Product book = ((Section) bookSection).audiobook;
		bookConfirmScreen = new ConfirmScreen(Messages.get("INFORMATION"),
			Messages.getWithArg("CONFIRM_SELECT_LISTEN_BOOK",
			book.title),
			yesCommand, GlobalState.noCommand, this);

		bookConfirmScreen.setCommandListener(this);
		GlobalState.display.setCurrent(bookConfirmScreen);
	    }

	    else if (Messages.get("BUY").equals(label)) {
		if (!GlobalState.hasValidNumber()) {
		    bookConfirmScreen = new ConfirmScreen(Messages.get("INFORMATION"),
			    Messages.get("IPX_ERROR_MESSAGE"),
			    GlobalState.confirmCommand, null, this);
		    bookConfirmScreen.setCommandListener(this);
		    GlobalState.display.setCurrent(bookConfirmScreen);

		}
		else {
		    // The per-section confirmation shows the server's discount value and uses
		    // acceptCommand, which leads to performPurchase(false).
		    bookConfirmScreen = new ConfirmScreen(Messages.get("INFORMATION"), Messages.getWithTwoArgs("CONFIRM_PURCHASE", bookSection.title, details.discount + ""),
			    GlobalState.acceptCommand, GlobalState.noCommand, this);

		    bookConfirmScreen.setCommandListener(this);
		}
		GlobalState.display.setCurrent(bookConfirmScreen);
	    }

	    else if ("BUYWHOLEBOOK".equals(label)) {
		Audiobook book = ((Section) bookSection).audiobook;
		// The whole-book confirmation uses agreeCommand, which leads to performPurchase(true). Its
		// text shows the section count and the server price.
		bookConfirmScreen = new ConfirmScreen(Messages.get("INFORMATION"),
			Messages.getWithThreeArgs("CONFIRM_PURCHASE_WHOLE_BOOK",
			book.title, book.sections.size + "", details.price + ""),
			GlobalState.agreeCommand, GlobalState.noCommand, this);
		bookConfirmScreen.setCommandListener(this);
		GlobalState.display.setCurrent(bookConfirmScreen);
	    }
	    else if (Messages.get("INFORMATION").equals(label)) {
		GlobalState.display.setCurrent(new SectionScreen((Section) bookSection, this));
		return;
	    }
	    else if ("EPISODE".equals(label) || Messages.get("SELECT_SECTION").equals(label)) {
		Displayable screen = new SectionListScreen(Messages.get("SECTIONS"), getTitle(), this);
		GlobalState.display.setCurrent(screen);
	    }
	    else if (Messages.get("UNLIMITED_IN_PURCHASE_SCREEN").equals(label)) {
		Displayable unlimitedSubscription = new ProductScreen(parentScreen);
		GlobalState.display.setCurrent(unlimitedSubscription);
	    }
	    else if (command == yesCommand) {
		System.out.println("selecting book");
		purchaseSection();

		return;
	    }
	    else {
		final DiscountCodeScreen discountCodeScreen = new DiscountCodeScreen(this, bookSection);
		GlobalState.display.setCurrent(discountCodeScreen);
	    }

	}
	if (GlobalState.acceptCommand == command) {
	    performPurchase(false);
	    return;
	}
	if (GlobalState.agreeCommand == command) { // agree = buy whole book
	    performPurchase(true);
	    return;
	}
	if (command == yesCommand) {
	    purchaseSection();
	}
	if (GlobalState.confirmCommand != command) Alveren.getInstance().commandAction(command, displayable);
    } catch (Exception e) {
	e.printStackTrace();
    }

    }

    /**
     * Order matters: if the remote call throws, no sections are added, playback does not start and
     * the counter stays unchanged. Only after success are all sections added to the user's
     * products and one selectable book used up.
     */
    private void purchaseSection() throws Exception {
	SelectProductRequest request = new SelectProductRequest(bookSection.id);
	RemoteCaller caller = new RemoteCaller();
	caller.call(request);

	addAllToMyProducts(bookSection);

	startPlayback(false);

	GlobalState.selectableBooks--;
    }

    /**
     * The status text is set on the confirmation screen from which the purchase was confirmed.
     */
    private void performPurchase(boolean fullAudiobooks) {
	bookConfirmScreen.setStatusText(Messages.get("PERFORMING_PURCHASE"));
	PaymentRequest request = new PaymentRequest(bookSection.id, bookDiscountCode, 1, fullAudiobooks);

	boolean ipxNotWorking = false;
	try {
	    GlobalState.fetchPhoneNumber();
	} catch (ApplicationException aex) {
	    ipxNotWorking = true;
	}

	// When the phone number cannot be fetched, result code 2 is set by hand and no payment call is
	// made.
	if (ipxNotWorking) {
	    request.resultCode = 2;
	    onPurchaseResult(request);
	    return;
	}

	RemoteCaller caller = new RemoteCaller();
	caller.call(request);

	onPurchaseResult(request);
    }

    public final void keyPressed(int keyCode) {

	try {
	    // Convert the key pressed to a GameAction
	    int action = getGameAction(keyCode);
	    // The list handles the key only when a row is selected. Scrolling below runs either way.
	    if (getSelectedItem() != null) {
		super.keyPressed(keyCode);
	    }

	    // If up or down is pressed adjust the scroll settings
	    if (action == Canvas.UP && scrollY < 0) {
		// Example: scrollY -30 becomes -10 on one UP, then 10 on the next, which is clamped to 0.
		scrollY += 20;
		if (scrollY > 0) {
		    scrollY = 0;
		}
		repaint();
	    }
	    else if (action == Canvas.DOWN && bookContentHeight > viewHeight) {
		scrollY -= 20;
		repaint();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    public final void onPurchaseResult(PaymentRequest request) {

	// Unset the busy flag
	setBusy(false);
	Screen screenToShow;
	// Code 1 shows the network error screen, code 2 the phone-number failure notice, and code 0
	// the thanks screen. Any other code only clears the busy flag.
	if (request.resultCode == 1) {
	    screenToShow = Alveren.getNetworkErrorScreen(this);
	}
	else if (request.resultCode == 2) {
	    screenToShow = new ConfirmScreen(Messages.get("INFORMATION"),
		    Messages.get("IPX_NOT_WORKING"),
		    GlobalState.confirmCommand, null, this);
	}
	else if (request.resultCode == 0) {
	    showThanks(bookSection, GlobalState.okCommand, this, this, request.wholeBook);
	    return;
	}
	else {
	    return;
	}

	screenToShow.setCommandListener(this);
	GlobalState.display.setCurrent(screenToShow);
    }

    public final void setDiscountCode(String discountCode) {
	bookDiscountCode = discountCode;
    }

    /**
     * Any existing player is destroyed first so only one PlayerManager is active. Exceptions are
     * printed here, so callers' catch blocks never see them.
     */
    public final void startPlayback(boolean preview) throws Exception {
	try {
	    Alveren.getInstance().destroyPlayerManager();

	    Product product = bookSection;

	    PlayerManager player = null;
	    if (!preview) {
		Section section = (Section) product;
		// A full play resumes from the stop index stored for this product. The player screen is
		// shown before the stream fetch starts.
		player = new PlayerManager(section, RecordStoreManager.getStopIndex(product),false);

		Alveren.getInstance().setPlayerManager(player);
		Alveren.getInstance().showPlayerScreen(product);
		player.startStreamFetch();
	    }
	    else {
		Section section = (Section)product;
		// A preview always starts at position 0 and is shown through a loading screen instead of
		// the player screen.
		player = new PlayerManager(section, 0L,preview);

		player.setProgramPreview(true);
		Alveren.getInstance().setPlayerManager(player);

		PlayerLoadingScreen loadingScreen = new PlayerLoadingScreen(product, "", this);

		loadingScreen.startLoading();
		GlobalState.display.setCurrent(loadingScreen);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private static void showThanks(Product product, Command command, CommandListener listener, Screen screen, boolean wholeBook) {

	// Show a thanks/confirmation to the user
	String message = null;

	// A message is built only for a whole-book purchase or a priced section. In any other case it
	// stays null and nothing is added to the user's products.
	if (wholeBook || product.price > 0) {
	    String discountString = "";

	    if (wholeBook) {
		message = Messages.getWithTwoArgs("PURCHASE_THANKS", ((Section)product).audiobook.title, discountString);
		addAllToMyProducts(product);
	    }
	    else {
		// else the section
		Alveren.getInstance().addToMyProducts((Section) product);
		message = Messages.getWithTwoArgs("PURCHASE_THANKS", product.title, discountString);
	    }

	}

	ConfirmScreen confirmScreen = new ConfirmScreen(Messages.get("PURCHASE_CONFIRMATION"), message, command, null, screen);
	confirmScreen.setCommandListener(listener);

	GlobalState.display.setCurrent(confirmScreen);
    }


    /**
     * Adds every section of the product's audiobook, so the product must be a Section.
     */
    public static void addAllToMyProducts(Product product) {
	ItemList sections = ((Section) product).audiobook.sections;
	Section section = null;
	for (int i = 0; i < sections.size; i++) {
	    section = (Section) sections.get(i);
	    Alveren.getInstance().addToMyProducts(section);
	}
    }

}

package unnamed;

import com.alveren.midp.Alveren;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class UserAgreementScreen 
	extends BaseListScreen
	implements CommandListener {
	
	public int scrollOffset = 5;
	public int viewHeight = 300;
	public int contentHeight = 10;
	
	public UserAgreementScreen() {
		super(null);
		setCommandListener(this);
		// Builds the two entries and the commands before the first paint. It clears the items
		// first, so the list does not get duplicate entries.
		onEnter();		
		System.gc();
		repaint();
	}
	
	public final void paintList(Graphics g) {
		this.viewHeight = getHeight();
		// Text starts 25 pixels below scrollOffset.
		int y = scrollOffset + 25;
		int w = getWidth();
		GlobalState.screenWidth = w;
		int h = getHeight();
		g.setColor(Colors.colorBackground);
		g.fillRect(0, 0, w, h);
		g.setColor(Colors.colorDivider);
		g.setFont(Fonts.smallFont);
		y = GlobalState.drawTextBox(g, Messages.get("USER_AGREEMENT_TEXT"), 6, y) + 5;
		y += 3;
		// A list height of 0 is replaced by 50 before the list is painted.
		if (GlobalState.listHeight == 0) GlobalState.listHeight = 50;
		paintContent(g, 0, y, w, h);
		// Drawn height plus 100 pixels of slack. With offset 5 and the list ending at y = 405,
		// this gives 500.
		contentHeight = y - scrollOffset + 100;
		paintCommands(g);
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (GlobalState.selectCommand == c || GlobalState.chooseCommand == c) {
			setBusy(true);
			// The choice is identified by the item name ACCEPT, and any other item counts as a
			// decline. Both cases clear showUserAgreement.
			if ("ACCEPT".equals(((BaseItem)getSelectedItem()).name)) {
				Alveren.showUserAgreement = false;
				Alveren.acceptUserAgreement = true;
			} else {
				Alveren.showUserAgreement = false;
				Alveren.acceptUserAgreement = false;
			}
		} else if (GlobalState.termsCommand == c) {
			TermsScreen s = new TermsScreen(this);
			GlobalState.display.setCurrent(s);
		}
	}
	
	public final void onEnter() {
		super.items.clear();
		MenuItem item = null;
		item = new MenuItem("ACCEPT", this);
		item.addItem(new ImageItem(Icons.listIcon));
		item.addItem(new TextItem(Messages.get("ACCEPT_USERAGREEMENT")));
		addItem(item);
		item = new MenuItem("DO_NOT_ACCEPT", this);
		item.addItem(new ImageItem(Icons.listIcon));
		item.addItem(new TextItem(Messages.get("DO_NOT_ACCEPT_USERAGREEMENT")));
		addItem(item);
		addCommands();
	}
	
	private void addCommands() {
		CommandItem choose = new CommandItem(false);
		choose.addItem(new TextItem(GlobalState.chooseCommand.getLabel()));
		choose.command = GlobalState.chooseCommand;
		setCommandListener(this);
		addCommandItem(choose);
		CommandItem terms = new CommandItem(false);
		terms.addItem(new TextItem(GlobalState.termsCommand.getLabel()));
		terms.command = GlobalState.termsCommand;
		setCommandListener(this);
		addCommandItem(terms);
	}
	
	public final void keyPressed(int keyCode) {
    	try {
			int gameAction = getGameAction(keyCode);
			if (getSelectedItem() != null) {
			super.keyPressed(keyCode);
			}
    		// Scrolls in steps of 20. UP stops at 0, and DOWN stops once the offset plus the
    		// content height no longer exceeds the view height.
    		if (gameAction == Canvas.UP && scrollOffset < 0) {
    			scrollOffset += 20;
    			if (scrollOffset > 0) scrollOffset = 0;
    			repaint();
    			return;
    		} else if (gameAction == Canvas.DOWN && scrollOffset + contentHeight > viewHeight) {
    			scrollOffset -= 20;
    			repaint();
    		}
        } catch (Exception e) { e.printStackTrace(); }
	}
	
}

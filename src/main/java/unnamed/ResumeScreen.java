package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.playerui.PlayerScreen;
import com.alveren.playerui.comics.ComicsScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Mode 2 resumes a comic. Any other mode lists audiobook resume points.
 */
public final class ResumeScreen extends BaseListScreen implements CommandListener {
	public int mode = 1;
	private long stopTimeMicros = 0;
	private int numberOfResumeIntervals = 4;
	public int scrollOffset = 200;
	public int viewHeight = 200;
	public int contentHeight = 100;
	
	public ResumeScreen(int mode, long stopTimeMicros, int numberOfResumeIntervals, String note) {
		super(note);
		// This sets the base class's offset, not this class's scrollOffset field, which keyPressed
		// uses.
		super.scrollOffset = (int)(GlobalState.screenHeight * 0.5);
        setTitle(Messages.get("RESUME_AUDIOBOOK_TITLE"));
		this.stopTimeMicros = stopTimeMicros;
		this.numberOfResumeIntervals = numberOfResumeIntervals;
		addResumeIntervals();
		setFullScreenMode(true);
        this.mode = mode;
        setCommandListener(this);
		addCommandItem(new CommandItem(GlobalState.chooseCommand, false));
        addCommandItem(new CommandItem(GlobalState.cancelCommand, false));
	}
	
	/**
	 * Adds one entry per interval, starting at the stop time and five minutes apart. A stop at 60
	 * s with four intervals gives 60, 360, 660 and 960 s. Zero intervals leave the list empty.
	 */
	private void addResumeIntervals() {
        System.out.println("this.numberOfResumeIntervals == " + numberOfResumeIntervals);
		for (int i = 0; i < this.numberOfResumeIntervals; i++) {
			MenuItem item = new MenuItem(this);
            item.addItem(new ImageItem(Icons.listIcon));
            String stopTimeString = PlayerScreen.formatTime(this.stopTimeMicros);
			item.addItem(new TextItem(String.valueOf(stopTimeString)));
			item.data = new Long(this.stopTimeMicros);
			super.addItem(item);
			// next entry starts five minutes later
			this.stopTimeMicros += 300000000;
		}
	}
	
	public final void keyPressed(int keyCode) {
    	try {
			int gameAction = getGameAction(keyCode);
			// The key goes to the list only when an item is selected.
			if (getSelectedItem() != null) {
				super.keyPressed(keyCode);
			}
    		// Uses this class's own fields. Starting at offset 200 with view 200 and content 100,
    		// DOWN steps 200, 180 and so on down to 100, then stops. UP moves only while the
    		// offset is negative.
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

	public final void commandAction(Command c, Displayable d) {
		if (GlobalState.selectCommand == c || GlobalState.chooseCommand == c) {
			setBusy(true);
			// The selected item must be one built by addResumeIntervals, whose data holds the
			// start time as a Long in microseconds.
			MenuItem mi = (MenuItem)super.getSelectedItem();
			Long time = (Long)mi.data;
			long stopTimeMicros = time.longValue();
			RecordStoreManager.setSleepActiveTime(0);
			AudioBooks.startAudioBook(this, RecordStoreManager.getStoppedSectionId(), stopTimeMicros);
		} else {
			Alveren.getInstance().displayMainMenu();
		}
	}
	
	/** Back from the comic resumed at start-up (mode 2 lists nothing, so no key works here) goes on to the main menu. */
	protected void showNotify() {
		if (mode == 2 && items.size == 0) {
			Alveren.getInstance().displayMainMenu();
		}
	}

	/**
	 * Mode 2 opens the saved comic at its saved strip. Otherwise the audiobook restarts at its
	 * saved stop index, not at a listed interval. Any exception leads to the main menu.
	 */
	public final void openSelected() {
		try {
			if (mode == 2) {
				int sectionId = RecordStoreManager.getStoppedIssueId();
				ExtendedProduct issue = Catalog.getInstance().findIssue(sectionId);
				setStatusText(Messages.get("FETCHING_ALBUM"));
				int stripIndex = RecordStoreManager.getStripStopIndex(issue);
				Alveren.COMIC_SCREEN = new ComicsScreen(this, issue, false, stripIndex);
	        	Alveren.COMIC_SCREEN.openPage(stripIndex); 
	        	GlobalState.display.setCurrent(Alveren.COMIC_SCREEN);
				return;
			}
			int sectionId = RecordStoreManager.getStoppedSectionId();
			AudioBooks.startAudioBook(this, sectionId, RecordStoreManager.getStopIndexById(sectionId));
		} catch (Exception e) { Alveren.getInstance().displayMainMenu(); } 
	}
}

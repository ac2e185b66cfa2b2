/*
 * A list of sleep durations of 15, 30, 45 and 60 minutes, plus a cancel row (value 0) when the
 * player's sleep timer is already running. Choosing a row either cancels the timer or passes the
 * duration in milliseconds to the player manager, and then the player is shown. The five-argument
 * constructor also starts a thread that waits two minutes. If sleepScheduled is still true at that
 * point, the thread saves the position and index and destroys the application. Choosing a duration
 * or cancel clears the flag, so the thread then only drops its reference.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SleepTimerScreen
        extends BaseListScreen
        implements CommandListener {
    public boolean  sleepScheduled = false;
    public Thread sleepThread = null;
    public long savedPosition = 0L;
    /**
     * Default resume-interval index, replaced by the five-argument constructor.
     */
    public int savedIndex =4;
    /**
     * Durations are in milliseconds: 15 * 1000 * 60 = 900000.
     */
    public static final Integer fifteenMinutes = new Integer(15 * 1000 * 60);
    public static final Integer thirtyMinutes = new Integer(30 * 1000 * 60);
    public static final Integer fortyFiveMinutes =
        new Integer(45 * 1000 * 60);
    public static final Integer sixtyMinutes = new Integer(60 * 1000 * 60);

    public SleepTimerScreen(String title) {
        super(Messages.get("SLEEP_AUDIO_TEXT"));
        setTitle(title);
        addSleepOptions();
        setCommandListener(this);
        addCommandItem(new CommandItem(GlobalState.chooseCommand, false));
    }

    public SleepTimerScreen(String title, Screen screen,
            boolean stopAudio, long savedPosition, int savedIndex) {
            this(title);
        sleepScheduled = stopAudio;
	this.savedPosition = savedPosition;
	this.savedIndex = savedIndex;
	sleepThread = new Thread() {
		public final void run() {
	    // Exits after two minutes unless an option was chosen in the meantime
	    try {
		// An interrupt ends the wait early; the flag check below still runs.
		Thread.sleep (120 * 1000);
	    } catch (InterruptedException ex) {
	    }
	    if (sleepScheduled) {
		// Uses the outer fields, so a position recorded by commandAction in the meantime is the
		// one that gets saved.
		RecordStoreManager.setSleepActiveTime(SleepTimerScreen.this.savedPosition);
                RecordStoreManager.setSleepResumeIntervals(SleepTimerScreen.this.savedIndex);
		Alveren.getInstance().destroyApp(true);
            }
	    sleepThread = null;
            }
	};
        sleepThread.start();
    }

    private void addSleepOptions() {
        MenuItem item = new MenuItem(this);
        item.addItem(new ImageItem(Icons.listIcon));
        item.addItem(new TextItem(Messages.get("SLEEP_15MIN")));
        item.data = fifteenMinutes;
        addItem(item);
        item = new MenuItem(this);
        item.addItem(new ImageItem(Icons.listIcon));
        item.addItem(new TextItem(Messages.get("SLEEP_30MIN")));
        item.data = thirtyMinutes;
        addItem(item);
        item = new MenuItem(this);
        item.addItem(new ImageItem(Icons.listIcon));
        item.addItem(new TextItem(Messages.get("SLEEP_45MIN")));
        item.data = fortyFiveMinutes;
        addItem(item);
        item = new MenuItem(this);
        item.addItem(new ImageItem(Icons.listIcon));
        item.addItem(new TextItem(Messages.get("SLEEP_60MIN")));
        item.data = sixtyMinutes;
        addItem(item);
        if (Alveren.getInstance().getPlayerManager().isSleepTimerActive()) {
            addCancelOption();
        }
    }

    private void addCancelOption() {
        MenuItem item = new MenuItem(this);
        item.addItem(new ImageItem(Icons.listIcon));
        item.addItem(new TextItem(Messages.get("SLEEP_CANCEL")));
        // The value 0 is what commandAction treats as a cancel request.
        item.data = new Integer(0);
        addItem(item);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Back takes no action of its own but still reaches showPlayer below, while commands that
        // are neither Back nor a choice return without changing the display.
        if (GlobalState.backCommand == command) {
            ;
        } else if (GlobalState.selectCommand == command
                   || GlobalState.chooseCommand == command) {
            // Each row's data is an Integer holding milliseconds, or 0 for cancel.
            int time = ((Integer) getSelectedItem().data).intValue();
            if (time == 0) {
                sleepScheduled = false;
                Alveren.getInstance().getPlayerManager().cancelSleep();
            } else {
                // The current position is saved and copied into the player manager's playTime
                // before the timer starts.
                savedPosition = Alveren.getInstance().getPlayerManager().getPosition();
                Alveren.getInstance().getPlayerManager().playTime = savedPosition;
                sleepScheduled = false;
                Alveren.getInstance().getPlayerManager().startSleepTimer(time);
            }
            // The player screen's busy state is cleared only when playback has not stopped.
            if (!Alveren.getInstance().getPlayerManager().stopped) {
                Alveren.getInstance().getPlayerScreen().setBusy(false);
            }
        } else {
            return;
        }
        Alveren.getInstance().showPlayer();
    }

}

package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** Show a list of tracks for a certain audio-book. */
public final class TrackScreen extends BaseListScreen implements CommandListener {

    /** The section. */
    public Section section;

    /** The number of the track to preselect. */
    public int trackNumber;

    /** Construct the track list of an audiobook. */
    public TrackScreen(String title, Product audiobook, int trackNumber) {
        super(title);

        section = (Section) audiobook;
        this.trackNumber = trackNumber;

        buildTracks();

        setCommandListener(this);
        addCommandItem(new CommandItem(GlobalState.chooseCommand, false));
    }

    /** Build all the tracks for the current audiobook. */
    private void buildTracks() {
        TextItem label = null;
        ImageItem image = null;
        MenuItem menuItem = null;

        // First item: go to a position.
        menuItem = new MenuItem(this);
        image = new ImageItem(Icons.rightArrowIcon);
        menuItem.addItem(image);
        label = new TextItem(Messages.getWithArg("GO_TO_POSITION", Messages.get("MIN_SEC")));
        // Set up menu with image and label.	
        menuItem.addItem(label);
        // This row's data is the label, not a Track.
        menuItem.data = label;
        // Add menu item to item list.
        addItem(menuItem);

        // Get all possible tracks belonging to the current audio book.
        ItemList trackList = section.tracks;
        int size = trackList.size;
        for (int i = 0; i < size; i++) {
            Track t = (Track) trackList.get(i);

            if (t.number == trackNumber) {
                // The row is offset by one for the position entry. If no track number matches, the
                // selection is left unchanged.
                setSelectedIndex(i + 1);
            }

            menuItem = new MenuItem(this);
            image = new ImageItem(Icons.rightArrowIcon);
            menuItem.addItem(image);
            label = new TextItem(t.title);
            // Set up menu with image and label.	
            menuItem.addItem(label);
            // Seconds to milliseconds, e.g. 95 becomes 95000.
            TextItem duration = new TextItem(Section.formatDuration(1000L * t.duration));
            menuItem.addSubItem(duration);
            menuItem.data = t;
            // Add menu item to item list.
            addItem(menuItem);
        }
    }

    /** Called by the system to notify a command has been issued. */
    public final void commandAction(Command c, Displayable d) {
        if (GlobalState.backCommand == c) {
            // Start player again.
            Alveren.getInstance().showPlayer();
        } else if (GlobalState.selectCommand == c || GlobalState.chooseCommand == c) {
            setBusy(true);
            // Get current selection.
            int i = selectedIndex;
            if (i == 0) {
                GoToPositionScreen screen = new GoToPositionScreen(this);
                GlobalState.display.setCurrent(screen);
            } else {
                // Player setup and stream fetch run on their own thread, off the command handler.
                Thread streamThread = new Thread(new Runnable() {

                    public final void run() {
                        try {
                            // The old player is destroyed before the new one is created.
                            Alveren.getInstance().destroyPlayerManager();
                            // Selected track.
                            Track selectedTrack = (Track) getSelectedItem().data;
                            // Step through all tracks until selected track is reached.
                            ItemList trackList = section.tracks;
                            long duration = 0L;
                            // Sums the durations of the tracks before the selected one. For
                            // example, tracks of 60, 90 and 120 seconds with the third selected
                            // give 150. Track has no equals of its own, so this is an identity
                            // match.
                            for (int i = 0; i < trackList.size; i++) {
                                Track track = (Track) trackList.get(i);
                                boolean done = false;
                                if (track.equals(selectedTrack)) {
                                    done = true;
                                }
                                if (done) {
                                    break;
                                }
                                duration += track.duration;
                            }
                            duration = AudioBooks.toMillis(duration) * 1000; // microseconds, as PlayerManager takes

                            PlayerManager manager = new PlayerManager(PlayerManager.getCurrentSection(), duration, false);
                            Alveren.getInstance().setPlayerManager(manager);
                            Alveren.getInstance().showPlayerScreen(PlayerManager.getCurrentSection());
                            manager.startStreamFetch();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Busy is cleared here only on failure; on success the player screen
                            // takes over.
                            setBusy(false);
                        }
                    }
                });
                streamThread.start();
            }
        }
    }
}

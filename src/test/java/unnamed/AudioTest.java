package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.playerui.PlayerScreen;
import com.alveren.pojos.Section;
import com.alveren.ui.ConfirmScreen;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Audio: play a section and work the player (jobs 8, 9, 10, 16, 17, 18, 19, 20, 21, 4). */
public class AudioTest {

    /**
     * The application starts once for the class; each test begins from the main menu.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMainMenu(true);
    }

    @Before
    public void home() throws Exception {
        Phone.home();
    }

    /** Main menu, Ljudbocker, the category, the book, its sections. */
    static SectionListScreen sectionsOf(String category, String book) throws Exception {
        PurchaseTest.openBook(category, book);
        Phone.choose("avsnitt");
        return (SectionListScreen) Phone.waitFor(SectionListScreen.class);
    }

    static PlayerManager play(String section) throws Exception {
        sectionsOf("Deckare", "Morden");
        Phone.choose(section);
        return loaded();
    }

    static PlayerManager loaded() throws Exception {
        Phone.waitFor(PlayerLoadingScreen.class);
        if (!RecordStoreManager.hasShownAudiobookInfo()) {
            Phone.press(Phone.LEFT_SOFT); // the first time the loading screen explains and waits for OK
        }
        Phone.waitFor(PlayerScreen.class);
        return Alveren.getInstance().getPlayerManager();
    }

    /**
     * Fails with every request made so far, so the message shows what was sent instead.
     */
    static void waitForRequest(String part) throws InterruptedException {
        if (!Phone.requested(part)) {
            throw new AssertionError("no request with " + part + " in " + Phone.server.getRequests());
        }
    }

    private static long positionAfter(PlayerManager manager, long millis) throws InterruptedException {
        Thread.sleep(millis);
        return manager.getPosition();
    }

    @Test
    public void aFreeSectionPlaysWithTimeMoving() throws Exception {
        int before = Phone.server.getRequests().size();
        PlayerManager manager = play("Fyndet");
        long first = positionAfter(manager, 1500);
        // Positions are in microseconds: a further second of play must add over 500000, half a
        // second, to pass.
        assertTrue(positionAfter(manager, 1000) > first + 500000);
        assertEquals(5101, PlayerManager.getCurrentSection().id);
        String firstChunk = null;
        // Scans only requests made since this test began; get throws if no getContent.amr request
        // ever arrives.
        for (int i = before; firstChunk == null; i++) {
            String request = (String) Phone.server.getRequests().get(i);
            firstChunk = request.indexOf("getContent.amr") != -1 ? request : null;
        }
        // Needs an & after the number, or replaceAll leaves the whole request and parseLong
        // throws.
        long start = Long.parseLong(firstChunk.replaceAll(".*startPosition=(\\d+)&.*", "$1"));
        waitForRequest("productid=5101&startPosition=" + (start + 22200) + "&"); // the next chunk where the first ended
    }

    @Test
    public void theMonitorStaysRegisteredWhileItRuns() throws Exception {
        // A zero stop index makes playback start at position 0 whatever earlier tests saved.
        RecordStoreManager.setStopIndex(0L, (Section) Catalog.getInstance().findProduct(5101, false));
        PlayerManager manager = play("Fyndet");
        Thread.sleep(1000);
        // while registered, a fetch after an empty buffer starts no second monitor
        assertTrue(manager.monitorThread != null && manager.monitorThread.isAlive());
    }

    @Test
    public void aSecondOkWhileLoadingStartsNoSecondFetch() throws Exception {
        RecordStoreManager.setStopIndex(0L, (Section) Catalog.getInstance().findProduct(5101, false));
        if (RecordStoreManager.hasShownAudiobookInfo()) {
            RecordStore.deleteRecordStore("8"); // the loading screen waits for OK, as at the first play
        }
        sectionsOf("Deckare", "Morden");
        int before = Phone.server.getRequests().size();
        Phone.choose("Fyndet");
        PlayerLoadingScreen loading = (PlayerLoadingScreen) Phone.waitFor(PlayerLoadingScreen.class);
        // Two OKs sent directly, with no wait between them, as a fast double press.
        loading.commandAction(GlobalState.okCommand, loading);
        loading.commandAction(GlobalState.okCommand, loading);
        Phone.waitFor(PlayerScreen.class);
        Thread.sleep(500);
        // Counts only first-chunk requests for 5101 made after the choice; exactly one may appear.
        int firstChunks = 0;
        for (String request : Phone.server.getRequests().subList(before, Phone.server.getRequests().size())) {
            firstChunks += request.indexOf("productid=5101&startPosition=0&bufferLength=22200&") != -1 ? 1 : 0;
        }
        assertEquals(1, firstChunks);
    }

    @Test
    public void theQueueCountsThePlayersWaitingInIt() {
        // Capacity 4; the three add-poll pairs leave the queue empty, so the size of 3 below
        // counts only the adds that wrap.
        PlayerQueue queue = new PlayerQueue(4);
        assertEquals(0, queue.size());
        Player player = new PlayerWrapper(null, null, 0);
        for (int i = 0; i < 3; i++) {
            queue.add(player);
            queue.poll();
        }
        queue.add(player);
        queue.add(player);
        queue.add(player); // written past the end: one at the last slot, two at the start
        assertEquals(3, queue.size());
    }

    @Test
    public void pauseStopsTheTimeAndVolumeKeysChangeTheLevel() throws Exception {
        PlayerManager manager = play("Fyndet");
        assertTrue(positionAfter(manager, 1000) > 0); // playing
        Phone.press(Phone.LEFT_SOFT);
        // Sampled 100 ms after the press so the pause has taken effect before comparing.
        long paused = positionAfter(manager, 100);
        assertEquals(paused, positionAfter(manager, 800));
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(positionAfter(manager, 1000) > paused);
        // Two DOWN give 80 and one UP gives 90: each volume key moves the level by 10.
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(80, ((VolumeControl) manager.player.getControl("VolumeControl")).getLevel());
        Phone.press(Phone.UP);
        assertEquals(90, ((VolumeControl) manager.player.getControl("VolumeControl")).getLevel());
    }

    @Test
    public void theClearKeyLeavesThePlayerRunningAndTheMenuReturnsToIt() throws Exception {
        PlayerManager manager = play("Fyndet");
        Phone.press(Phone.CLEAR);
        Phone.waitFor(BrowseScreen.class);
        Phone.menu(GlobalState.goToPlayerCommand); // the main menu's entries follow the player
        Phone.waitFor(PlayerScreen.class);
        assertFalse(manager.stopped);
    }

    @Test
    public void aTrackJumpRestartsAtTheTrack() throws Exception {
        play("Fyndet");
        Phone.menu(GlobalState.navigateAudioCommand);
        Phone.waitFor(TrackScreen.class);
        Phone.choose("Spar 2");
        // Track durations are in seconds; the request's startPosition is in milliseconds.
        long secondTrackStart = PlayerManager.getCurrentSection().getTrack(1).duration * 1000;
        waitForRequest("productid=5101&startPosition=" + secondTrackStart + "&");
        Phone.waitFor(PlayerScreen.class);
    }

    @Test
    public void theEndOfASectionOffersTheNextUnownedOneForSale() throws Exception {
        play("Fyndet");
        Phone.menu(GlobalState.navigateAudioCommand);
        Phone.waitFor(TrackScreen.class);
        Phone.choose("position");
        Phone.waitFor(GoToPositionScreen.class);
        // The six digits 000042 mean 42 s, sent as startPosition=42000; playing on from there ends
        // the section and offers 5102.
        Phone.press('0', '0', '0', '0', '4', '2', Phone.LEFT_SOFT);
        waitForRequest("productid=5101&startPosition=42000&");
        PurchaseScreen next = (PurchaseScreen) Phone.waitFor(PurchaseScreen.class);
        assertEquals(5102, next.product.id);
        Phone.press(Phone.CLEAR);
        Phone.waitFor(SectionListScreen.class);
    }

    @Test
    public void theSleepTimerStopsPlaybackAndCanBeCancelled() throws Exception {
        PlayerManager manager = play("Fyndet");
        Phone.menu(GlobalState.sleepAudioCommand);
        Phone.waitFor(SleepTimerScreen.class);
        Phone.press(Phone.FIRE);
        Phone.waitFor(PlayerScreen.class);
        assertTrue(manager.isSleepTimerActive());
        Phone.menu(GlobalState.sleepAudioCommand);
        Phone.choose(Messages.get("SLEEP_CANCEL"));
        Phone.waitFor(PlayerScreen.class);
        Thread.sleep(300);
        assertFalse(manager.isSleepTimerActive());
        manager.startSleepTimer(300); // what the 15-minute option does, a shorter time
        Phone.waitFor(SleepTimerScreen.class);
        assertTrue(manager.stopped);
    }

    @Test
    public void aPreviewEndsAtItsLimitInThePurchaseScreen() throws Exception {
        sectionsOf("Deckare", "Morden");
        Phone.choose("Spaning");
        Phone.waitFor(PurchaseScreen.class);
        Phone.choose(Messages.get("PREVIEW"));
        loaded();
        // The preview fetch carries preview=true with the same chunk size as a normal play.
        waitForRequest("productid=5102&startPosition=0&bufferLength=22200&customerid=3436373031323334353637&preview=true");
        PlayerManager manager = Alveren.getInstance().getPlayerManager();
        // Moves the position straight to the preview limit instead of playing up to it.
        manager.basePosition = AudioBooks.toMillis(PlayerManager.getPreviewLimit(manager)); // fifteen minutes on
        assertEquals(5102, ((PurchaseScreen) Phone.waitFor(PurchaseScreen.class)).product.id);
        assertTrue(manager.stopped);
    }

    @Test
    public void theSectionInformationShowsTheServersText() throws Exception {
        sectionsOf("Deckare", "Morden");
        Phone.menu(GlobalState.informationCommand);
        ConfirmScreen info = (ConfirmScreen) Phone.waitFor(SectionScreen.class);
        assertTrue(info.message, info.message.indexOf("Anna Berg") != -1);
        // The duration as Section.formatDuration writes it.
        assertTrue(info.message, info.message.indexOf("00:00:45") != -1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(SectionListScreen.class);
    }

    @Test
    public void informationOnASubCategoryRowIsIgnored() throws Exception {
        Phone.choose("Ljudb");
        Phone.waitFor(CategoryMenu.class);
        Phone.choose("Barn och unga");
        ProgramListScreen list = (ProgramListScreen) Phone.waitFor(ProgramListScreen.class);
        // Each row reads name, count and "program"; Phone.rows ends every row with |.
        assertEquals("Sagor 2 program |Ungdom 1 program |", Phone.rows());
        list.commandAction(GlobalState.informationCommand, list); // as its menu entry does
        assertSame(list, Phone.current());
    }

    @Test
    public void aSavedPositionIsRewoundFifteenSecondsAndTheNextStartResumesThere() throws Exception {
        Section section = (Section) Catalog.getInstance().findProduct(5101, false);
        RecordStoreManager.setStopIndex(20000000L, section); // 20 s, as savePosition stores it
        // The stored 20 s comes back 15 s earlier: 20000000 - 15000000 = 5000000 µs.
        assertEquals(5000000L, RecordStoreManager.getStopIndexById(5101));
        new ResumeFilter(null).execute(); // the start-up step of the next start
        loaded();
        // 5000000 µs is requested as startPosition=5000, in milliseconds.
        waitForRequest("productid=5101&startPosition=5000&");
    }
}

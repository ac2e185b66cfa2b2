package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alveren.midp.Alveren;
import com.alveren.playerui.comics.ComicsScreen;
import com.alveren.ui.ConfirmScreen;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * My comics, going on to the next album and resuming a comic at start, with an owned album: Kalle Kanin Nr 2
 * (8102), bought through the app after the test's own call opened billing.
 */
public class MyComicsTest {

    /** Buys the album through the app, reads it, and goes back to the lists it was bought from. */
    @BeforeClass
    public static void buyAnAlbum() throws Exception {
        Phone.startToMainMenu(true);
        // With paying on, the server accepts billing for the test number, so the purchase goes
        // through.
        Phone.server.setPaying(Phone.server.getTestMsisdn(), true);
        ComicsTest.openAlbum("Kalle Kanin", "Nr 2");
        ComicPurchaseScreen offer = (ComicPurchaseScreen) Phone.waitFor(ComicPurchaseScreen.class);
        // DOWN moves from the first row to the buy row.
        Phone.press(Phone.DOWN, Phone.FIRE); // BUY
        Phone.waitFor(ConfirmScreen.class);
        Phone.press(Phone.LEFT_SOFT); // yes
        // Waits up to 10 s for the ownership to be recorded before the thanks notice comes.
        for (int i = 0; i < 100 && !Catalog.isOwned(8102); i++) {
            Thread.sleep(100);
        }
        Phone.waitFor(ConfirmScreen.class);
        Phone.press(Phone.LEFT_SOFT); // OK on the thanks: the album opens
        ComicsTest.shows(ComicsTest.reading(), 8102, 1);
        Phone.home();
        // Opening Nr 1 goes through the issue list again, so the row of Nr 2 now carries the
        // purchase.
        ComicsTest.openAlbum("Kalle Kanin", "Nr 1"); // the list built after the purchase
        IssueListScreen albums = (IssueListScreen) ((ComicsScreen) Phone.current()).parent;
        // Row texts end in a space, because rowText adds one after each text.
        assertEquals("the bought mark", "Nr 2 - Vintern 5 strippar ", Phone.rowText(albums.getItem(1)));
        // The owned row's first item is the purchased icon.
        assertSame(Icons.purchasedIcon, ((ImageItem) albums.getItem(1).items.get(0)).image);
    }

    @Before
    public void home() throws Exception {
        Phone.home();
    }

    /** Opens the owned album from My comics, the first row of the series list. */
    private static ComicsScreen openFromMyComics() throws Exception {
        Phone.choose("Tecknade Serier");
        AlbumScreen series = (AlbumScreen) Phone.waitFor(AlbumScreen.class);
        // My comics is the first row of the series list.
        assertEquals("Mina serier ", Phone.rowText(series.getItem(0)));
        Phone.press(Phone.FIRE);
        MyComicsScreen mine = (MyComicsScreen) Phone.waitFor(MyComicsScreen.class);
        // Exactly one owned album is listed.
        assertEquals(1, mine.getItemCount());
        assertEquals("Nr 2 - Vintern ", Phone.rowText(mine.getItem(0)));
        Phone.press(Phone.FIRE);
        return ComicsTest.reading();
    }

    /** Reads the owned album to strip n and leaves it with the clear key. */
    private static void leaveAt(int n) throws Exception {
        openFromMyComics();
        ComicsScreen comic = ComicsTest.readTo(n);
        Phone.press(Phone.CLEAR);
        Phone.waitFor(MyComicsScreen.class);
        // Leaving with CLEAR stores the strip shown, so the stored index equals n.
        assertEquals("the strip release() stores", n, RecordStoreManager.getStripStopIndex(comic.comic));
    }

    @Test
    public void myComicsReopensAnAlbumAtTheStripLeft() throws Exception {
        leaveAt(3);
        Phone.home();
        ComicsScreen comic = openFromMyComics();
        ComicsTest.shows(comic, 8102, 3);
        ComicsTest.key(comic, ComicsTest.RIGHT);
        assertEquals(2, comic.column);
    }

    @Test
    public void theStartUpResumeReopensTheStripLeft() throws Exception {
        leaveAt(2);
        // Runs the resume step on its own, without a restart of the MIDlet.
        new ResumeFilter(null).execute(); // as the start-up chain runs it
        ComicsTest.shows(ComicsTest.reading(), 8102, 2);
        Phone.press(Phone.CLEAR);
        // A comic resumed at start-up leads back to the main menu on CLEAR, not to My comics.
        Phone.waitFor(BrowseScreen.class);
    }

    @Test
    public void theEndOfAnAlbumOpensTheNextOwnedOneAtItsStrip() throws Exception {
        // Leaves Nr 2 at strip 4, so that the album opened next has a stored strip to resume at.
        leaveAt(4);
        Phone.home();
        ComicsTest.openAlbum("Kalle Kanin", "Nr 1");
        ComicsScreen first = ComicsTest.reading();
        ComicsTest.readPastTheEnd(first);
        // Waits up to 10 s for the finished album to give way to the next one.
        for (int i = 0; i < 100 && Phone.current() == first; i++) {
            Thread.sleep(100);
        }
        ComicsScreen next = ComicsTest.reading();
        // The next album is shown in the shared COMIC_SCREEN instance.
        assertSame(next, Alveren.COMIC_SCREEN);
        ComicsTest.shows(next, 8102, 4);
    }

    /** The bookshelf lists the owned album; it opens, and opens again after the clear key brought it back. */
    @Test
    public void theBookshelfOpensTheOwnedAlbumAgainAfterComingBackFromIt() throws Exception {
        Alveren.getInstance().displayMyBookshelf();
        Phone.waitFor(MyBooksScreen.class);
        Phone.choose("Nr 2 - Vintern");
        ComicsTest.reading();
        Phone.press(Phone.CLEAR);
        Phone.waitFor(MyBooksScreen.class);
        Phone.choose("Nr 2 - Vintern");
        ComicsTest.reading();
    }

    /** Delete, the right soft key on every row once a book is on the shelf, keeps the album and the shelf usable. */
    @Test
    public void deleteOnTheAlbumInTheBookshelfKeepsItAndLeavesTheShelfNotBusy() throws Exception {
        AudioTest.sectionsOf("Deckare", "Den tysta gransen");
        // With a book on the shelf, every row gets the delete key.
        Phone.choose("Kapitel 1"); // a free section: its book goes on the shelf
        Phone.waitFor(PlayerLoadingScreen.class);
        Alveren.getInstance().displayMyBookshelf();
        Phone.waitFor(MyBooksScreen.class);
        Phone.moveTo("Nr 2 - Vintern");
        // RIGHT_SOFT deletes on this row. The album must stay listed and the screen must not be
        // left busy.
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(((MyBooksScreen) Phone.waitFor(MyBooksScreen.class)).busy);
        assertTrue(Phone.rows().contains("Nr 2 - Vintern"));
    }
}

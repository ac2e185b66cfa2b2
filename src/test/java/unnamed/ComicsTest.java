package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.alveren.midp.Alveren;
import com.alveren.playerui.comics.ComicsScreen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Free and priced albums: browse, read strip by strip, jump to a strip, preview. */
public class ComicsTest {
    /**
     * Raw key codes handed to Phone.press for the left and right arrows.
     */
    static final int LEFT = -3, RIGHT = -4;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMainMenu(true);
    }

    @Before
    public void home() throws Exception {
        Phone.home();
    }

    /** From the main menu: "Tecknade Serier", the series, the album. */
    static void openAlbum(String series, String album) throws Exception {
        Phone.choose("Tecknade Serier");
        Phone.waitFor(AlbumScreen.class);
        Phone.choose(series);
        Phone.waitFor(IssueListScreen.class);
        Phone.choose(album);
    }

    /** The album being read (Alveren.COMIC_SCREEN), once it shows a strip; OK on the first-time notice. */
    static ComicsScreen reading() throws Exception {
        // Waits up to 200 × 100 ms = 20 s; LEFT_SOFT is pressed on every pass that is not loading,
        // which dismisses the first-time notice.
        for (int i = 0; i < 200; i++) {
            ComicsScreen comic = Alveren.COMIC_SCREEN;
            if (comic != null && Phone.current() == comic) {
                if (!comic.loading) {
                    Phone.press(Phone.LEFT_SOFT);
                }
                if (comic.pageImage != null) {
                    return comic;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no strip shows; the screen is " + Phone.current());
    }

    /** Presses a key once the comic has handled the one before, and waits until it has handled this one. */
    static void key(ComicsScreen comic, int key) throws Exception {
        idle(comic);
        Phone.press(key);
        idle(comic);
    }

    private static void idle(ComicsScreen comic) throws InterruptedException {
        // keyThread is non-null while a key is still being handled; gives up after 400 × 50 ms =
        // 20 s without failing.
        for (int i = 0; i < 400 && comic.keyThread != null; i++) {
            Thread.sleep(50);
        }
    }

    /** Moves with the arrows to strip n (a step back past the strips fetched reopens the album there). */
    static ComicsScreen readTo(int n) throws Exception {
        // Asks reading() again after each key, since a step back can replace the ComicsScreen with
        // a reopened one.
        for (ComicsScreen comic = reading();; comic = reading()) {
            int at = comic.cache.getPosition();
            if (at == n) {
                return comic;
            }
            key(comic, at < n ? RIGHT : LEFT);
        }
    }

    /** Reads on past the album's last panel. */
    static void readPastTheEnd(ComicsScreen comic) throws Exception {
        comic = readTo(comic.comic.stripCount);
        // One RIGHT per remaining panel plus one: from column 1 with 3 panels, two presses reach
        // the last panel and the third goes past.
        for (int panel = comic.column; panel <= comic.comic.panelCount; panel++) {
            key(comic, RIGHT);
        }
    }

    /** The comic shows strip n of the album, as the stand-in draws it. */
    static void shows(ComicsScreen comic, int id, int n) throws Exception {
        assertEquals(id, comic.comic.id);
        assertEquals(n, comic.cache.getPosition());
        // Positions start at 1, the cache array at 0.
        assertArrayEquals("strip " + n, strip(id, n), comic.cache.items[n - 1].data);
    }

    private static byte[] strip(int id, int n) throws Exception {
        URL url = new URL("http://127.0.0.1:" + Phone.server.getPort() + "/comics/getPage?productid=" + id + "&page=" + n);
        // Fetched straight from the test server, bypassing any proxy, to compare bytes with what
        // the app cached.
        InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int r; (r = in.read(buffer)) != -1;) {
            out.write(buffer, 0, r);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void theSeriesListTheirAlbumsWithPrices() throws Exception {
        Phone.choose("Tecknade Serier");
        AlbumScreen series = (AlbumScreen) Phone.waitFor(AlbumScreen.class);
        assertEquals(2, series.getItemCount());
        assertEquals("Kalle Kanin ", Phone.rowText(series.getItem(0)));
        assertEquals("Rymdpatrullen ", Phone.rowText(series.getItem(1)));
        Phone.choose("Kalle Kanin");
        IssueListScreen albums = (IssueListScreen) Phone.waitFor(IssueListScreen.class);
        assertEquals("Nr 1 - Flytten 4 strippar - 0 kr ", Phone.rowText(albums.getItem(0)));
        assertEquals("Nr 2 - Vintern 5 strippar - 12 kr ", Phone.rowText(albums.getItem(1)));
        assertEquals("Nr 3 - Sommarlov 4 strippar - 12 kr ", Phone.rowText(albums.getItem(2)));
    }

    @Test
    public void arrowsScrollThePanelsAndMoveBetweenStripsInOrder() throws Exception {
        openAlbum("Kalle Kanin", "Nr 1");
        ComicsScreen comic = reading();
        shows(comic, 8101, 1);
        // One RIGHT scrolls by one panel: the strip image width divided by its panel count.
        int panel = comic.pageImage.getWidth() / comic.comic.panelCount;
        key(comic, RIGHT);
        assertEquals(2, comic.column);
        assertEquals(panel, comic.scrollX);
        key(comic, RIGHT);
        key(comic, RIGHT);
        // The third RIGHT leaves the last panel and opens strip 2 from its left edge.
        shows(comic, 8101, 2);
        assertEquals("the overlay's strip number", 2, comic.currentPage);
        assertEquals(0, comic.scrollX);
        key(comic, LEFT);
        shows(comic, 8101, 1);
        comic = readTo(3);
        shows(comic, 8101, 3);
        Phone.press(Phone.FIRE);
        // Waits up to 2 s for the header animation to start.
        for (int i = 0; i < 20 && !comic.animating; i++) {
            Thread.sleep(100);
        }
        assertTrue("another key slides the header", comic.animating);
        Phone.press(Phone.CLEAR);
        Phone.waitFor(IssueListScreen.class);
    }

    @Test
    public void leavingBeforeTheFirstStripShowsEndsTheLoadingIndicator() throws Exception {
        openAlbum("Rymdpatrullen", "Nr 1");
        ComicsScreen comic = (ComicsScreen) Phone.waitFor(ComicsScreen.class);
        // Waits up to 5 s for the indicator thread, then leaves before any strip is shown.
        for (int i = 0; i < 500 && comic.loadingThread == null; i++) {
            Thread.sleep(10);
        }
        Thread indicator = comic.loadingThread;
        Phone.press(Phone.CLEAR);
        Phone.waitFor(IssueListScreen.class);
        // The indicator must end within 5 s of leaving the album.
        indicator.join(5000);
        assertFalse("the indicator still repaints the closed album", indicator.isAlive());
    }

    @Test
    public void theEndOfAFreeAlbumOffersTheNextAlbum() throws Exception {
        openAlbum("Kalle Kanin", "Nr 1");
        ComicsScreen comic = reading();
        readPastTheEnd(comic);
        ComicPurchaseScreen next = (ComicPurchaseScreen) Phone.waitFor(ComicPurchaseScreen.class);
        assertEquals(8102, next.product.id);
    }

    @Test
    public void selectStripReopensTheAlbumAtTheChosenStrip() throws Exception {
        openAlbum("Rymdpatrullen", "Nr 1");
        ComicsScreen comic = readTo(3);
        Phone.menu(GlobalState.selectStripCommand);
        StripListScreen strips = (StripListScreen) Phone.waitFor(StripListScreen.class);
        assertEquals("Stripp 1 ", Phone.rowText(strips.getItem(0)));
        Phone.press(Phone.FIRE);
        ComicsScreen reopened = reading();
        assertNotSame(comic, reopened);
        shows(reopened, 8201, 1);
        key(reopened, RIGHT);
        assertEquals(2, reopened.column);
    }

    @Test
    public void aPreviewEndsAtThePurchaseScreen() throws Exception {
        openAlbum("Rymdpatrullen", "Nr 2");
        Phone.waitFor(ComicPurchaseScreen.class);
        Phone.press(Phone.FIRE); // PREVIEW_COMIC
        ComicsScreen comic = reading();
        int shown = 0;
        // Presses RIGHT until the preview leaves the comic, keeping the highest strip reached.
        while (Phone.current() == comic) {
            shown = Math.max(shown, comic.cache.getPosition());
            key(comic, RIGHT);
        }
        assertEquals("strips the preview shows", 3, shown);
        ComicPurchaseScreen offer = (ComicPurchaseScreen) Phone.waitFor(ComicPurchaseScreen.class);
        assertEquals(8202, offer.product.id);
        assertEquals("BUY is selected", 1, offer.selectedIndex);
    }

    /** A strip whose download is cancelled after its first bytes, then the next strip on the same caller. */
    @Test
    public void aCancelledDownloadIsNotParsedAndTheCallerStillReadsTheNext() throws Exception {
        final RemoteCaller caller = new RemoteCaller();
        final ExtendedProduct album = Catalog.getInstance().findIssue(8101);
        final ItemList parsed = new ItemList();
        Task strip = new Task() {
            public String fetch() throws Exception {
                return new ComicPage(album, 1).fetch();
            }

            public void parse(byte[] data) {
                parsed.add(data);
            }

            // Cancels on the first progress report, after the first bytes have arrived, so parse
            // must never run.
            public void onProgress(int progress) {
                caller.cancel();
            }
        };
        caller.call(strip);
        assertEquals("the cut-off strip is not parsed", 0, parsed.size);
        ComicPage next = new ComicPage(album, 2);
        // The same caller must complete a normal fetch after a cancel.
        caller.call(next);
        assertTrue(next.data.length > 1000);
    }
}

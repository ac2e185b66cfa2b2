package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The comic page cache's rules (ComicsScreen keeps strip n at n - 1; the position is the strip shown). */
public class NavHistoryTest {

    /**
     * Adds count pages numbered from "from" upwards, in order. It returns them so that cases can
     * compare by identity.
     */
    private static ComicPage[] pages(NavHistory cache, int from, int count) {
        ComicPage[] pages = new ComicPage[count];
        for (int i = 0; i < count; i++) {
            pages[i] = new ComicPage(null, from + i);
            cache.add(pages[i]);
        }
        return pages;
    }

    @Test
    public void aPageNotLoadedYetIsNullAndKeepsThePosition() {
        NavHistory cache = new NavHistory(5);
        cache.seek(2); // opened at strip 3
        ComicPage[] p = pages(cache, 3, 1);
        assertSame(p[0], cache.next());
        // A strip that was never added gives null, and the position does not move.
        assertNull(cache.previous()); // strip 2 was never fetched
        assertEquals(3, cache.getPosition());
        // With nothing added past strip 3, next gives null and keeps 3, so a page added later is
        // still reached.
        assertNull(cache.next());
        assertEquals(3, cache.getPosition());
        ComicPage four = pages(cache, 4, 1)[0];
        assertSame(four, cache.next());
        assertEquals(4, cache.getPosition());
    }
}

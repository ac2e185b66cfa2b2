package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.playerui.PlayerScreen;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A free-book credit, the bookshelf, My subscription and deleting a book. */
public class BookshelfTest {
    /**
     * One test number for the whole class; the server keys credits, ownership and paying state by
     * it.
     */
    static String msisdn;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer(true);
        msisdn = Phone.server.getTestMsisdn();
        // Credit is given before the application starts, so start-up sees one selectable book.
        Phone.server.giveCredit(msisdn, 1);
        Phone.startToMainMenu(true);
    }

    @Before
    public void home() throws Exception {
        Phone.home();
    }

    @Test
    public void aFreeBookCreditBuysOneBookWhichThenPlays() throws Exception {
        assertEquals(1, GlobalState.selectableBooks);
        PurchaseTest.openBook("Deckare", "Morden i Sjobo");
        Phone.choose(Messages.get("SELECT_LISTEN_BOOK"));
        Phone.waitForNotice(Messages.getWithArg("CONFIRM_SELECT_LISTEN_BOOK", "Morden i Sjobo"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(PlayerScreen.class);
        // Selecting the book with the credit makes all three of its sections owned.
        assertEquals(Arrays.asList(5101, 5102, 5103), Phone.server.getOwned(msisdn));
        assertTrue(Catalog.isOwned(5103));
        assertEquals(0, GlobalState.selectableBooks);
        Phone.home();
        PurchaseTest.openBook("Deckare", "Den tysta gransen");
        // With the credit spent, another book no longer offers the free selection.
        assertFalse(Phone.rows().contains(Messages.get("SELECT_LISTEN_BOOK")));
    }

    @Test
    public void theBookshelfListsAnOwnedBookOpensItsSectionAndDeletesIt() throws Exception {
        PurchaseTest.openBook("Deckare", "Den tysta gransen");
        Phone.choose("avsnitt"); // "Köp enstaka avsnitt", or "Välj avsnitt" with a subscription
        Phone.waitFor(SectionListScreen.class);
        Phone.choose("Kapitel 1");
        Phone.waitFor(PlayerLoadingScreen.class);
        Alveren.getInstance().displayMyBookshelf();
        Phone.waitFor(MyBooksScreen.class);
        Phone.moveTo("Den tysta gransen");
        Phone.press(Phone.LEFT_SOFT); // choose; delete is the right soft key
        // The shelf opened the book's sections: one row, with title and duration.
        assertEquals("Kapitel 1 00:00:40 |", Phone.rows());
        Phone.choose("Kapitel 1");
        Phone.waitFor(PlayerLoadingScreen.class);
        assertEquals(5111, PlayerManager.currentSection.id);
        Alveren.getInstance().displayMyBookshelf();
        Phone.waitFor(MyBooksScreen.class);
        Phone.moveTo("Den tysta gransen");
        // The right soft key deletes: the row goes, the server gets a remove request and ownership
        // is cleared locally.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(MyBooksScreen.class);
        assertFalse(Phone.rows().contains("Den tysta gransen"));
        assertTrue(Phone.requested("/removeMyAudioBook?productId=5111&customerId=" + msisdn));
        assertFalse(Catalog.isOwned(5111));
    }

    @Test
    public void aPaidUnlimitedSubscriptionShowsTheServersTextUnderMySubscription() throws Exception {
        // Set to paying before the offer, so the purchase below succeeds.
        Phone.server.setPaying(msisdn, true);
        Phone.menu(GlobalState.buyUnlimitedCommand);
        ProductScreen offer = (ProductScreen) Phone.waitFor(ProductScreen.class);
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertTrue(offer.pageContent.startsWith("Tack! Nu kan du lyssna"));
        assertEquals(6, GlobalState.unlimitedStatus);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(CategoryMenu.class);
        Phone.choose("Deckare");
        Phone.waitFor(ProgramListScreen.class);
        Phone.menu(GlobalState.myBookshelfCommand);
        Phone.waitFor(MyBooksScreen.class);
        Phone.choose(Messages.get("MY_SUBSCRIPTION"));
        InfoScreen info = (InfoScreen) Phone.waitFor(InfoScreen.class);
        assertTrue(info.text.startsWith("Du har Obegransat lyssnande. I prenumerationen ingar: Deckare, Sagor."));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(MyBooksScreen.class);
    }
}

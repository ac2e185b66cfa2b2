package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.playerui.PlayerScreen;
import com.alveren.playerui.comics.ComicsScreen;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Buying a section, a whole book, a comic album (and its place on the bookshelf); discount codes; their answers. */
public class PurchaseTest {
    static String msisdn;

    @BeforeClass
    public static void start() throws Exception {
        // SMS is accepted at start.
        Phone.startToMainMenu(true);
        msisdn = Phone.server.getTestMsisdn();
    }

    @Before
    public void home() throws Exception {
        Phone.home();
    }

    /** Main menu, audiobooks, the category and the book: its purchase screen (the book is not owned). */
    static void openBook(String category, String book) throws Exception {
        Phone.choose("Ljudb");
        Phone.waitFor(CategoryMenu.class);
        Phone.choose(category);
        Phone.waitFor(ProgramListScreen.class);
        Phone.choose(book);
        Phone.waitFor(BookPurchaseScreen.class);
    }

    /** The purchase screen of one section, through the book's single-section row and the section list. */
    static void openSection(String book, String section) throws Exception {
        openBook("Deckare", book);
        Phone.choose("enstaka avsnitt");
        Phone.waitFor(SectionListScreen.class);
        Phone.choose(section);
        Phone.waitFor(PurchaseScreen.class);
    }

    @Test
    public void aRefusedSectionPurchaseShowsTheRefusalAndLeavesTheSectionUnowned() throws Exception {
        // home() turned paying off, so this purchase is refused.
        openSection("Morden i Sjobo", "Del 2");
        Phone.choose("K\u00f6p f\u00f6r 19 kr");
        // The section title and the price fill the two placeholders.
        Phone.waitForNotice(Messages.getWithTwoArgs("CONFIRM_PURCHASE", "Del 2 - Spaning", "19"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForNotice(Messages.get("IPX_NOT_WORKING"));
        assertTrue(Phone.requested("&productid=5102&wholebook=false&version="));
        assertFalse(Catalog.isOwned(5102));
        // Neither the app nor the server records the refused section.
        assertFalse(Phone.server.getOwned(msisdn).contains(5102));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(PurchaseScreen.class);
    }

    /** On the book's purchase screen: buys the whole book and OKs the thanks, and the first section plays. */
    private static void buyWholeBook(String book, String sections, String price) throws Exception {
        Phone.waitFor(BookPurchaseScreen.class);
        Phone.choose("hela boken f\u00f6r " + price + " kr");
        Phone.waitForNotice(Messages.getWithThreeArgs("CONFIRM_PURCHASE_WHOLE_BOOK", book, sections, price));
        Phone.press(Phone.LEFT_SOFT);
        // The thanks notice has an empty second argument.
        Phone.waitForNotice(Messages.getWithTwoArgs("PURCHASE_THANKS", book, ""));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(PlayerScreen.class);
    }

    @Test
    public void aFreeBookIsHadWithoutBillingAndAPaidWholeBookBecomesOwnedAndPlays() throws Exception {
        Phone.choose("Ljudb");
        Phone.waitFor(CategoryMenu.class);
        Phone.choose("Barn och unga");
        Phone.waitFor(ProgramListScreen.class);
        Phone.choose("Sagor"); // the same list, rebuilt with the sub-category's books
        Phone.choose("Trollet under bron");
        // The free book succeeds with paying off, so no billing answer is needed.
        buyWholeBook("Trollet under bron", "1", "0");
        assertEquals(5201, PlayerManager.getCurrentSection().id);
        assertTrue(Catalog.isOwned(5201));
        Phone.home();
        // Paying is on only for the priced book.
        Phone.server.setPaying(msisdn, true);
        openBook("Deckare", "Den tysta gransen");
        buyWholeBook("Den tysta gransen", "2", "25");
        assertEquals(5111, PlayerManager.getCurrentSection().id);
        // The whole book records both its sections, not only the one that plays.
        assertTrue("the priced section is recorded too", Catalog.isOwned(5112));
        assertTrue(Phone.server.getOwned(msisdn).containsAll(Arrays.asList(5201, 5111, 5112)));
    }

    @Test
    public void aDiscountCodeIsCheckedAndAValidOneLowersThePricePaid() throws Exception {
        openSection("Morden i Sjobo", "Del 3");
        // Wrong code, empty code, valid code. The first two must give the invalid notice.
        String[] codes = { "FEL99", "", "RABATT10" };
        for (int i = 0; i < codes.length; i++) {
            Phone.choose(Messages.get("INSERT_DISCOUNT_CODE"));
            DiscountCodeScreen form = (DiscountCodeScreen) Phone.waitFor(DiscountCodeScreen.class);
            form.codeField.setString(codes[i]);
            Phone.softKey(Messages.get("OK"));
            if (i < 2) {
                Phone.waitForNotice(Messages.get("INVALID_DISCOUNT_CODE"));
                Phone.press(Phone.LEFT_SOFT);
                Phone.waitFor(DiscountCodeScreen.class);
                // Cancel leaves the form. The valid code's OK returns to the purchase screen
                // directly.
                Phone.softKey(Messages.get("CANCEL"));
            }
            Phone.waitFor(PurchaseScreen.class);
        }
        // The purchase screen is not left busy after the two rejected codes and the check.
        assertFalse("the purchase screen is not left busy", ((PurchaseScreen) Phone.current()).busy);
        Phone.server.setPaying(msisdn, true);
        // The buy row shows the lowered price.
        Phone.choose("K\u00f6p f\u00f6r 17 kr");
        Phone.waitForNotice(Messages.getWithTwoArgs("CONFIRM_PURCHASE", "Del 3 - Upplosningen", "17"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForNotice(Messages.getWithTwoArgs("PURCHASE_THANKS", "Del 3 - Upplosningen", ""));
        // The valid code goes with the payment request.
        assertTrue(Phone.requested("&productid=5103&wholebook=false&code=RABATT10&"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(PlayerScreen.class);
        assertTrue(Catalog.isOwned(5103));
        assertTrue(Phone.server.getOwned(msisdn).contains(5103));
    }

    @Test
    public void aComicAlbumOpensOnlyAfterAPaidAnswer() throws Exception {
        Phone.choose("Tecknade");
        Phone.waitFor(AlbumScreen.class);
        Phone.choose("Kalle Kanin");
        Phone.waitFor(IssueListScreen.class);
        Phone.choose("Nr 2");
        Phone.waitFor(ComicPurchaseScreen.class);
        // The first round has paying off and is refused. The second is paid, on the same screen.
        for (int paid = 0; paid < 2; paid++) {
            Phone.server.setPaying(msisdn, paid == 1);
            Phone.choose("K\u00f6p albumet f\u00f6r 12 kr");
            Phone.waitForNotice(Messages.getWithTwoArgs("COMIC_CONFIRM_PURCHASE", "Nr 2 - Vintern", "12"));
            Phone.press(Phone.LEFT_SOFT);
            if (paid == 0) {
                Phone.waitForNotice(Messages.get("IPX_NOT_WORKING"));
                assertFalse(Catalog.isOwned(8102));
                Phone.press(Phone.LEFT_SOFT);
                Phone.waitFor(ComicPurchaseScreen.class);
            }
        }
        // The second placeholder of the thanks is empty.
        Phone.waitForNotice(Messages.getFormatted("COMIC_PURCHASE_THANKS", new String[] { "Nr 2 - Vintern", "" }));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(ComicsScreen.class);
        assertTrue(Catalog.isOwned(8102));
        assertTrue(Phone.server.getOwned(msisdn).contains(8102));
        Alveren.getInstance().displayMyBookshelf();
        Phone.waitFor(MyBooksScreen.class);
        Phone.choose("Nr 2 - Vintern");
        assertEquals(8102, ((ComicsScreen) Phone.waitFor(ComicsScreen.class)).comic.id);
    }

    @Test
    public void paymentAnswersGiveTheirResultCodesAndPriceAnswersTheirPrices() throws Exception {
        // Each answer's index is its expected result code: OK 0, NO_CONNECTION 1, REFUSED 2.
        String[] answers = { "OK", "NO_CONNECTION", "REFUSED" };
        for (int code = 0; code < answers.length; code++) {
            PaymentRequest payment = new PaymentRequest(5102, null, 1, false);
            payment.parse(answers[code].getBytes());
            assertEquals(code, payment.resultCode);
        }
        PriceInfoRequest price = new PriceInfoRequest(5102, true, "RABATT10");
        // The answer is id;price;discount, so "5102;38;17" gives price 38 and discount 17.
        price.parse("5102;38;17".getBytes());
        assertEquals(38, price.price);
        assertEquals(17, price.discount);
        try {
            // An answer without prices must throw ChainedException. The empty catch is the pass.
            price.parse("ERROR".getBytes());
            throw new AssertionError("a price answer without prices is taken");
        } catch (ChainedException e) {
        }
    }

    /** Messages' placeholders: a title that holds the searched text is put in once. */
    @Test
    public void aReplacementHoldingTheSearchedTextIsPutInOnce() {
        // The inserted text is not searched again: "{0} - {0}" with "Nr {0}" gives "Nr {0} - Nr
        // {0}", and the replacement does not loop.
        assertEquals("Nr {0} - Nr {0}", StringReplacer.replaceAll("{0}", "Nr {0}", "{0} - {0}"));
    }
}

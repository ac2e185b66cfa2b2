package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The agreement, the internet notice, the start-up downloads and the main menu. */
public class StartTest {

    /**
     * Every test in this class shares one run that has already reached the main menu. A test that
     * changes the screen or the catalogue must restore it before it ends.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMainMenu(true);
    }

    @Test
    public void theMainMenuOffersAudiobooksAndComics() {
        BrowseScreen menu = (BrowseScreen) Phone.current();
        // Only the first 11 characters are checked: the word and its trailing space. The rest of
        // the row is left open.
        assertEquals("Ljudb\u00f6cker ", Phone.rowText(menu.getItem(0)).substring(0, 11));
        assertTrue(Phone.rowText(menu.getItem(1)).startsWith("Tecknade Serier"));
        assertTrue("the agreement is not asked again", RecordStoreManager.hasShownAgreement());
    }

    @Test
    public void theFullTermsScrollDownToTheirEndAndStop() throws Exception {
        BrowseScreen menu = (BrowseScreen) Phone.current();
        GlobalState.display.setCurrent(new TermsScreen(menu)); // as the agreement's terms key opens them
        Phone.waitFor(TermsScreen.class);
        int height = Phone.current().getHeight(), offset;
        try {
            offset = Phone.scrollToEnd("scrollY");
        } finally {
            // This sits in finally so the menu comes back even when scrolling fails, and the later
            // tests in the shared run still start from it.
            Phone.press(Phone.LEFT_SOFT);
        }
        assertSame(menu, Phone.waitFor(BrowseScreen.class));
        // A negative offset means the terms moved up. Staying above -height means they were longer
        // than the screen by less than one screen.
        assertTrue("it scrolled, but less than a screen", offset < 0 && offset > -height);
    }

    @Test
    public void theCatalogueRegistersTopCategoriesAndParentsWithTheirDisks() {
        ItemList categories = Catalog.getCategories();
        assertEquals(3, categories.size);
        TreeNode parent = Catalog.getInstance().findCategory("Barn och unga");
        assertEquals(2, parent.children.size);
        assertEquals("Sagor", ((TreeNode) parent.children.get(0)).name);
        assertEquals("Ungdom", ((TreeNode) parent.children.get(1)).name);
        assertEquals(3, parent.count);
        TreeNode last = Catalog.getInstance().findCategory("Klassiker");
        // A category without subcategories has null children, not an empty list.
        assertEquals(null, last.children);
        assertEquals("the last disk's books", 2, Catalog.getInstance().getCategoryBooks(last).size);
    }

    @Test
    public void theStoredRegisterReadsBackWhenTheFirstDiskHasACategory() throws Exception {
        ItemList downloaded = Catalog.categories;
        // An empty list makes loadCategoryRegister read the stored register instead of keeping the
        // downloaded one. The finally puts the downloaded list back for the other tests.
        Catalog.categories = new ItemList();
        try {
            Catalog.getInstance().loadCategoryRegister();
            assertEquals(3, Catalog.categories.size);
            assertEquals(3, Catalog.getInstance().findCategory("Barn och unga").count);
        } finally {
            Catalog.categories = downloaded;
        }
    }

    @Test
    public void aNumberLookupPageWithoutLinksGivesTheNoNumberValue() {
        RedirectHandler lookup = new RedirectHandler();
        lookup.parse("http://www.audiobooks.example/nothing;http://www.audiobooks.example/login/msisdn".getBytes());
        assertTrue(lookup.msisdn, lookup.msisdn.endsWith("NOIPX"));
    }

    @Test
    public void aCategoryReadsItsBooksWithAuthorSectionsAndPrices() {
        ItemList books = Catalog.getInstance().getCategoryBooks(Catalog.getInstance().findCategory("Deckare"));
        assertEquals(2, books.size);
        Audiobook book = (Audiobook) books.get(0);
        assertEquals("Morden i Sjobo", book.title);
        assertEquals("Anna Berg", book.getAuthor());
        assertEquals(3, book.sections.size);
        com.alveren.pojos.Section second = (com.alveren.pojos.Section) book.sections.get(1);
        assertEquals(5102, second.id);
        assertEquals(120, second.length);
        assertEquals(19.0, second.price, 0);
        assertEquals("Deckare", second.category);
        assertEquals(book, second.audiobook);
    }

    @Test
    public void aProductIsFoundByItsIdInTheStoredDisks() {
        com.alveren.pojos.Section section = (com.alveren.pojos.Section) Catalog.getInstance().findProduct(5301, false);
        assertEquals("Del 1", section.title);
        assertEquals("Sommaren vid sjon", section.audiobook.title);
        assertEquals("Ungdom", section.category);
    }
}

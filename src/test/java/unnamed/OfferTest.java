package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** SMS consent, the Unlimited offer, the campaign and the payment card. */
public class OfferTest {
    /**
     * The test number under which the server records SMS answers, billing and owned products.
     */
    static String msisdn;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMainMenu(false);
        msisdn = Phone.server.getTestMsisdn();
    }

    @Before
    public void home() throws Exception {
        Phone.home();
    }

    /** Undoes what a campaign case changed, also when it hung (a timeout leaves its thread behind). */
    @After
    public void campaignAndNetworkAsAtStart() {
        // Puts back the first page's cancel label, which the NULL case replaced.
        Phone.server.setSetting("campaign.page.0.cancel", "Avbryt");
        // Points HTTP back at the server after the network-down case set port 1.
        System.setProperty("http.proxyPort", String.valueOf(Phone.server.getPort()));
    }

    static void waitForSmsAnswer(String answer) throws InterruptedException {
        // Waits up to 10 s until both the stored answer and the server's last recorded answer
        // match. The server's record ends with ";" and the latest answer.
        for (int i = 0; i < 100 && !(answer.equals(RecordStoreManager.loadSmsAnswer())
                && Phone.server.getSmsAnswer(msisdn).endsWith(";" + answer)); i++) {
            Thread.sleep(100);
        }
        assertEquals(answer, RecordStoreManager.loadSmsAnswer());
        assertTrue(Phone.server.getSmsAnswer(msisdn).endsWith(";" + answer));
    }

    @Test
    public void theSmsAnswerOfTheFirstStartAndOfTheMenuReachesTheServerAndIsStored() throws Exception {
        // start() refused SMS, so the first answer is false.
        waitForSmsAnswer("false");
        Phone.choose("Ljudb");
        Phone.waitFor(CategoryMenu.class);
        Phone.menu(GlobalState.acceptSmsCommand);
        Phone.waitFor(SmsConsentScreen.class);
        // From the menu the right soft key gives true. On the first-start screen it is LEFT_SOFT
        // that accepts.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(BrowseScreen.class);
        waitForSmsAnswer("true");
    }

    @Test
    public void theUnlimitedOfferShowsItsPagesAndARefusedPaymentGivesNoSubscription() throws Exception {
        Phone.menu(GlobalState.buyUnlimitedCommand);
        ProductScreen offer = (ProductScreen) Phone.waitFor(ProductScreen.class);
        assertTrue(offer.pageContent.startsWith("Obegransat lyssnande;"));
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(offer.pageContent.startsWith("Detta ingar i Obegransat:;-;Alla deckare och sagor;"));
        Phone.press(Phone.LEFT_SOFT);
        // home() turned paying off, so billing refuses.
        Phone.waitForNotice(Messages.get("IPX_NOT_WORKING"));
        assertTrue(Phone.requested("&productid=9001&wholebook=false&"));
        // The refused payment leaves the unlimited status at 0.
        assertEquals(0, GlobalState.unlimitedStatus);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(BrowseScreen.class);
    }

    @Test
    public void theCampaignShowsItsPagesWithImageAndEndsInItsPlayableProductList() throws Exception {
        Phone.menu(GlobalState.campaignCommand);
        PageScreen page = (PageScreen) Phone.waitFor(PageScreen.class);
        assertEquals("Valkommen till var kampanj! Lyssna pa utvalda ljudbocker.", page.text);
        assertEquals("Nasta", page.nextCommand.getLabel());
        assertEquals("Avbryt", page.cancelCommand.getLabel());
        Phone.press(Phone.LEFT_SOFT);
        assertNotNull("the second page's image", page.image);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("Till listan", page.nextCommand.getLabel());
        Phone.press(Phone.LEFT_SOFT);
        CampaignListScreen list = (CampaignListScreen) Phone.waitFor(CampaignListScreen.class);
        assertEquals("Kampanjens bocker", list.description);
        assertEquals(4, list.getItemCount());
        Phone.choose("Sommaren vid sjon - Del 2");
        PurchaseScreen offer = (PurchaseScreen) Phone.waitFor(PurchaseScreen.class);
        assertEquals(5302, offer.product.id);
        Phone.moveTo("K\u00f6p f\u00f6r 29 kr");
        Phone.choose(Messages.get("PREVIEW"));
        Phone.waitFor(PlayerLoadingScreen.class);
        assertEquals(5302, PlayerManager.currentSection.id);
        // The section is not owned, so the player runs as a preview.
        assertTrue(Alveren.getInstance().getPlayerManager().preview);
    }

    @Test(timeout = 60000)
    public void aCampaignWhoseFirstPageHasNoCancelKeyOpensAndGoesOn() throws Exception {
        // "NULL" makes the server send the first page without a cancel label.
        Phone.server.setSetting("campaign.page.0.cancel", "NULL");
        Phone.menu(GlobalState.campaignCommand);
        PageScreen page = (PageScreen) Phone.waitFor(PageScreen.class);
        assertNull(page.cancelCommand);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("Just nu far du tre bocker att valja bland.", page.text);
    }

    @Test(timeout = 60000)
    public void aCampaignPageThatCannotBeFetchedLeavesTheAppResponsive() throws Exception {
        System.setProperty("http.proxyPort", "1"); // nothing answers there: the network is down
        Phone.menu(GlobalState.campaignCommand);
        // The page screen still opens, with no text, instead of hanging.
        assertNull(((PageScreen) Phone.waitFor(PageScreen.class)).text);
    }

    @Test
    public void aRegistrationCampaignEndsInTheMainMenuWithTheServersEntitlement() throws Exception {
        // Makes the last page end the registration in the main menu. The finally resets it, so the
        // other cases keep ending in the list.
        Phone.server.setSetting("campaign.end", "1");
        try {
            Phone.menu(GlobalState.campaignCommand);
            Phone.waitFor(PageScreen.class);
            // One left soft key for each of the three pages.
            Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
            Phone.waitFor(BrowseScreen.class);
        } finally {
            Phone.server.setSetting("campaign.end", "0");
        }
        assertTrue(Phone.requested("/campaigninfo?method=unlimited&campaignid=77&msisdn=" + msisdn));
        assertEquals(0, PlayerStatus.getCampaignStatus());
        assertEquals(0, GlobalState.unlimitedStatus);
    }

    @Test
    public void theCardFormSendsTheCardAndShowsTheRefusal() throws Exception {
        Phone.menu(GlobalState.accountInfoCommand);
        CardInfoForm form = (CardInfoForm) Phone.waitFor(CardInfoForm.class);
        form.cardNameField.setString("Anna Berg");
        form.cardNumberField.setString("4111111111111111");
        form.cvcField.setString("123");
        Phone.softKey(Messages.get("SAVE"));
        Phone.waitForNotice(Messages.get("CARD_WRONG_DATA"));
        assertTrue(Phone.requested("/addCard?version=2.4.3&phonenumber=" + msisdn + "&info=***"));
        // The holder name is stored locally even though the server refused the card.
        assertEquals("Anna Berg", RecordStoreManager.loadCardInfo().holderName);
        // OK on the refusal returns to the form, not to the menu.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(CardInfoForm.class);
        Phone.softKey(Messages.get("CANCEL"));
        Phone.waitFor(BrowseScreen.class);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alveren.player.PlayerManager;

import org.junit.Test;

/** The product the server names at start opens; an unpaid priced one is neither charged nor played. */
public class StartProductTest {

    @Test
    public void aPricedStartProductOpensButIsNeitherChargedNorPlayedUnpaid() throws Exception {
        Phone.startServer(true);
        String msisdn = Phone.server.getTestMsisdn();
        // false asks for this section only, not the whole book. Naming the start product grants
        // nothing, so the account still owns nothing afterwards.
        Phone.server.setStartProduct(msisdn, 5102, false);
        Phone.startMidlet();
        Phone.agree();
        Phone.waitFor(PlayerLoadingScreen.class);
        assertEquals(5102, PlayerManager.currentSection.id);
        assertTrue(Phone.requested("/getContent.amr?version=2.4.3&productid=5102&startPosition=0&"));
        assertFalse(Phone.requested("/pay?"));
        assertTrue("still loading: no audio is served", Phone.current() instanceof PlayerLoadingScreen);
        assertTrue(Phone.server.getOwned(msisdn).isEmpty());
        assertFalse(Catalog.isOwned(5102));
    }
}

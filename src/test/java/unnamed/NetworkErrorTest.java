package unnamed;

import static org.junit.Assert.assertEquals;

import com.alveren.ui.ConfirmScreen;

import org.junit.Test;

/** A start without the server shows the network-error screen. */
public class NetworkErrorTest {

    @Test
    public void aStartWithoutTheServerShowsTheErrorScreen() throws Exception {
        // false stops the server right after it starts. The proxy port stays set, but nothing
        // answers /initclient.
        Phone.start(false);
        // The agreement screens still come first without the server. The error follows them.
        Phone.agree();
        ConfirmScreen error = (ConfirmScreen) Phone.waitFor(ConfirmScreen.class);
        assertEquals(Messages.get("ERROR_MSG_LABEL"), error.title);
        assertEquals(Messages.get("COULD_NOT_CONTACT_SERVER"), error.message);
    }
}

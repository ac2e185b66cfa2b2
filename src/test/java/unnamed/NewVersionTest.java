package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.alveren.midp.Alveren;
import com.alveren.ui.ConfirmScreen;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The update prompt when the server says a new version exists, and the main menu's update entry. */
public class NewVersionTest {

    @Test
    public void noLeadsToTheMainMenuWhoseUpdateEntryHandsOverTheUpdateAndEnds() throws Exception {
        // Starts the server alone, so that its settings are in place before the MIDlet reads them
        // at start.
        Phone.startServer(true);
        Phone.server.setSetting("newversion", "true");
        Phone.server.setSetting("updateavailable", "true");
        Phone.startMidlet();
        Phone.agree();
        ConfirmScreen prompt = Phone.waitForNotice("En ny version av Alveren finns. Vill du uppdatera nu?");
        assertEquals("Ny version", prompt.title);
        // The right soft key answers no. The MIDlet keeps running, and the main menu follows.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(BrowseScreen.class);
        assertSame(Alveren.getInstance(), MIDletBridge.getCurrentMIDlet());
        Phone.menu(GlobalState.updateSoftwareCommand);
        // Waits up to 5 s for the MIDlet to stop being the bridge's current one.
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == Alveren.getInstance(); i++) {
            Thread.sleep(100);
        }
        assertNotSame("the MIDlet has ended", Alveren.getInstance(), MIDletBridge.getCurrentMIDlet());
    }
}

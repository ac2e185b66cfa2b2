package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alveren.midp.Alveren;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's entries open what they name (jobs 7, 26, 31, 32, 33). */
public class MainMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMainMenu(false);
    }

    @Before
    public void home() throws Exception {
        Phone.home();
    }

    /**
     * Fires a main-menu entry through the right soft key's menu. Then it waits up to 30 s for the
     * screen type.
     */
    private static void opens(Command entry, Class screen) throws Exception {
        Phone.menu(entry);
        Phone.waitFor(screen);
    }

    @Test
    public void audiobooksOpenTheCategories() throws Exception {
        opens(GlobalState.fetchProgramsCommand, CategoryMenu.class);
        assertEquals(3, ((CategoryMenu) Phone.current()).getItemCount());
    }

    @Test
    public void comicsOpenTheSeries() throws Exception {
        opens(GlobalState.fetchComicsCommand, AlbumScreen.class);
    }

    @Test
    public void aTipIsSentAndTheNameRemembered() throws Exception {
        opens(GlobalState.tipAFriendCommand, TipFriendForm.class);
        TipFriendForm form = (TipFriendForm) Phone.current();
        form.nameField.setString("Anna");
        form.mobileField.setString("0701234567");
        Phone.softKey(Messages.get("SEND"));
        Phone.waitForNotice(Messages.get("INFORM_FRIEND_SENT"));
        // The server logs the number and name hex-encoded, so the expected request is built with
        // the same encoder.
        assertTrue(Phone.requested("/sms?to=" + HexEncoder.encodeHex("0701234567") + "&name=" + HexEncoder.encodeHex("Anna")));
        assertEquals("Anna", RecordStoreManager.loadSenderName());
    }

    @Test
    public void aboutOpensTheHelpAndBackReturns() throws Exception {
        opens(GlobalState.aboutCommand, HelpScreen.class);
        Phone.press(Phone.LEFT_SOFT);
        // Back returns to the very main-menu instance, not to a new BrowseScreen.
        assertSame(Alveren.getInstance().mainMenu, Phone.waitFor(BrowseScreen.class));
    }

    @Test
    public void theHelpScrollsDownToTheEndOfItsTextAndStops() throws Exception {
        opens(GlobalState.aboutCommand, HelpScreen.class);
        int offset = Phone.scrollToEnd("scrollOffset");
        // The offset is negative because scrolling moves the text up. It stops before reaching a
        // full screen height.
        assertTrue("it scrolled, but less than a screen (the text is shorter than two)",
                offset < 0 && offset > -Phone.current().getHeight());
    }

    @Test
    public void minimizeAndComingBackShowTheSameScreen() throws Exception {
        Phone.menu(GlobalState.minimizeCommand);
        // After pause and start the same main-menu instance must be shown again.
        Alveren.getInstance().pauseApp(); // what the host does with a MIDlet in the background
        Alveren.getInstance().startApp();
        assertSame(Alveren.getInstance().mainMenu, Phone.waitFor(BrowseScreen.class));
    }
}

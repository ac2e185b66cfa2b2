package unnamed;

import static org.junit.Assert.assertTrue;

import com.alveren.player.PlayerManager;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

/** Exit saves the player position and ends the MIDlet (the last thing a start of this class does). */
public class ExitTest {

    @Test
    public void exitSavesThePlayersPosition() throws Exception {
        Phone.startToMainMenu(true);
        PlayerManager manager = AudioTest.play("Fyndet");
        // Two seconds of playback move the position past zero, so the saved stop index checked
        // below is above zero.
        Thread.sleep(2000);
        try {
            Phone.menu(GlobalState.exitCommand);
        } catch (InvocationTargetException headless) {
            // notifyDestroyed ended the MIDlet; the headless host has nothing to return to
        }
        assertTrue(manager.stopped);
        assertTrue(RecordStoreManager.getStopIndexById(5101) > 0);
    }
}

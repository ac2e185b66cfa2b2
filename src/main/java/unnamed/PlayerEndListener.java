/*
 * Passes media player events on to a player manager: when playback reaches the end or is stopped,
 * it asks the manager to start a reload, and every other event is ignored.
 */
package unnamed;

import com.alveren.player.PlayerManager;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerEndListener implements PlayerListener
{
    public PlayerManager manager;
    
    public PlayerEndListener(final PlayerManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void playerUpdate(final Player player, final String event, final Object eventData) {
        // These strings are the values of PlayerListener.END_OF_MEDIA and PlayerListener.STOPPED.
        if (event.equals("endOfMedia") || event.equals("stopped")) {
            this.manager.startReload();
        }
    }
}

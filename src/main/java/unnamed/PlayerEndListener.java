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
    public final void playerUpdate(final Player player, final String s, final Object o) {
        if (s.equals("endOfMedia") || s.equals("stopped")) {
            this.manager.startReload();
        }
    }
}

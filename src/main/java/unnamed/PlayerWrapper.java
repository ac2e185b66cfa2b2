/*
 * A Player that forwards lifecycle, media time, duration, loop count, listener and control calls
 * to the wrapped player, while also carrying the source stream and a track number. getTimeBase
 * returns null and setTimeBase does nothing, neither consulting the wrapped player. getContentType
 * reports "audio/amr" whatever the wrapped player plays.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;

public final class PlayerWrapper implements Player
{

    public Player player;
    	/**
    	 * Neither the stream nor the track number is read inside this class; they are kept for
    	 * code that holds the wrapper.
    	 */
    	public InputStream source;
	public int trackNumber;

    public PlayerWrapper(Player player, InputStream source, int trackNumber)
    {
        this.player = player;
        this.source = source;
        this.trackNumber = trackNumber;
    }

    public final void realize()
        throws MediaException
    {
        player.realize();
    }

    public final void prefetch()
        throws MediaException
    {
        player.prefetch();
    }

    public final void start()
        throws MediaException
    {
        player.start();
    }

    public final void stop()
        throws MediaException
    {
        player.stop();
    }

    public final void deallocate()
    {
        player.deallocate();
    }

    public final void close()
    {
        player.close();
    }

    /**
     * The given time base is ignored and no exception is raised.
     */
    public final void setTimeBase(TimeBase timebase)
        throws MediaException
    { }

    public final TimeBase getTimeBase()
    {
        return null;
    }

    public final long setMediaTime(long time)
        throws MediaException
    {
        return player.setMediaTime(time);
    }

    public final long getMediaTime()
    {
        return player.getMediaTime();
    }

    public final int getState()
    {
        return player.getState();
    }

    public final long getDuration()
    {
        return player.getDuration();
    }

    /**
     * Each call appends a marker to GlobalState.debugLog, so the log grows with every query.
     */
    public final String getContentType()
    {
        GlobalState.debugLog += " called getContentType ";
        return "audio/amr";
    }

    public final void setLoopCount(int loopCount)
    {
        player.setLoopCount(loopCount);
    }

    public final void addPlayerListener(PlayerListener playerlistener)
    {
        player.addPlayerListener(playerlistener);
    }

    public final void removePlayerListener(PlayerListener playerlistener)
    {
        player.removePlayerListener(playerlistener);
    }

    public final Control getControl(String controlType)
    {
        return player.getControl(controlType);
    }

    public final Control[] getControls()
    {
        return player.getControls();
    }
}

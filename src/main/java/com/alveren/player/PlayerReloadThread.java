/*
 * Runs PlayerManager.reopenPlayer off the calling thread, logging failures and always clearing
 * reloadThread so startReload can create another.
 */
package com.alveren.player;

import javax.microedition.media.Player;

/**
 * Reopens the player on a separate thread
 */
public final class PlayerReloadThread extends Thread {
	private final PlayerManager manager;

	public PlayerReloadThread(PlayerManager manager, Player player) {
		this.manager = manager;
	}

	public final void run() {
		try {
			manager.reopenPlayer();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.reloadThread = null;
		}
	}

}

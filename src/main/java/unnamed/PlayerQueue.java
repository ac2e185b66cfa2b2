package unnamed;

import javax.microedition.media.Player;

// ring buffer of players with separate write and read positions
public final class PlayerQueue {
	/**
	 * A null entry in items marks a free slot, so a player is always held in a Slot.
	 */
	private static class Slot {
		Object item;
	}
	public Slot[] items;
	public int writeIndex;
	public int readIndex;
	public PlayerQueue(int n) {
		items = new Slot[n];
	}
	/**
	 * Does not check for a free slot; it overwrites whatever is at writeIndex and then wraps the
	 * index past the last slot to 0.
	 */
	public final void add(Player p) {
		items[writeIndex] =
			new Slot() {
			{
				item = p;
			}
		};
		writeIndex = (writeIndex == items.length - 1) ? 0
				: writeIndex + 1;
	}
	
	public final void closeAll() {
		for(int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				Player player = (Player)items[i].item;
				if (player != null) {
					player.close();
				}
				items[i] = null;
			}
		}
	}
	
	public final Player poll() {
		Player p = null;
		// release the slot read last time
		if (readIndex > 0) {
			if (items[readIndex-1] != null) {
				items[readIndex-1] = null;
			}
		} else {
			if (items[items.length-1] != null) {
				items[items.length-1] = null;
			}
		}
		// A null slot at readIndex means nothing has been written there yet. poll returns null and
		// leaves readIndex where it is.
		if (items[readIndex] == null) {
			return null;
		}
		p = (Player)items[readIndex].item;
		readIndex = (readIndex == items.length - 1) ? 0 : readIndex + 1;
        return p;
	}
	public final boolean isEmpty() {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				Player player = (Player) items[i].item;
				if (player != null) {
					return false;	
				}
			}
		}
		return true;
	}
	/**
	 * A polled slot is only cleared on the next poll, so it still counts as used until then.
	 */
	public final boolean hasFreeSlot() {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) return true;
		}
		return false;
	}
	/**
	 * Distance from read to write with wrap-around. For example, length 4, read 3 and write 1 give
	 * 1 + 4 - 3 = 2. It returns 0 whenever the two indexes are equal.
	 */
	public final int size() {
		int writeIndexTemp = 0;
		if (writeIndex >= readIndex) {
			writeIndexTemp = writeIndex;
		} else writeIndexTemp = writeIndex + items.length;
		return writeIndexTemp - readIndex;
	}
}

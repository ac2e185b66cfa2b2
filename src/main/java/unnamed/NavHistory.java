/*
 * Fixed-size history of comic pages with a write count and a read cursor. fresh is true while
 * readIndex sits just past the page last returned by next, and false after previous leaves it on
 * the page shown.
 */
package unnamed;

public final class NavHistory {
	public ComicPage[] items;
	public int count = 0;
	public int readIndex = 0;
	public boolean fresh;
	public int gcCounter;

	public NavHistory(int maxItems) {
		this.fresh = true;
		this.gcCounter = 0;
		this.items = new ComicPage[maxItems];
	}

	public final synchronized void add(ComicPage item) {
		try {
			// A write past capacity throws and is dropped silently.
			this.items[this.count] = item;
			++this.count;
		} catch (Exception ignore) {
		}
	}

	public final void seek(int index) {
		this.readIndex = index;
		// Setting count as well makes later adds overwrite from index onward.
		this.count = index;
		fresh = true;
	}

	public final int getPosition() {
		if (fresh) {
			return this.readIndex;
		} else {
			return readIndex + 1;
		}
	}

	public final synchronized ComicPage next() {
		if (!this.fresh) {
			++this.readIndex; // previous() left readIndex on the page shown
		}
		this.fresh = true;
		ComicPage item = null;
		int oldIndex = this.readIndex;
		// The post-increment makes this run on every eleventh call, freeing pages more than two
		// behind the cursor.
		if (this.gcCounter++ == 10) {
			this.gcCounter = 0;
			for (int i = 0; i < this.readIndex - 2; i++) {
				this.items[i] = null;
			}
			System.gc();
		}

		try {
			item = this.items[this.readIndex];
			++this.readIndex;
		} catch (Exception ignore) {
			item = null;
		} finally {
			if (item == null) {
				this.readIndex = oldIndex;
			}

		}

		return item;
	}

	public final ComicPage previous() {
		int oldIndex = this.readIndex;
		ComicPage item = null;

		try {
			if (this.readIndex <= 1) {
				this.readIndex = 1;
			}

			// After next returns items[3], readIndex is 4, so stepping back two returns items[2].
			if (this.fresh) {
				this.readIndex -= 2;
			} else {
				--this.readIndex;
			}

			item = this.items[this.readIndex];
			if (item != null) {
				this.fresh = false;
			}
		} catch (Exception exception2) {
			item = null;
		} finally {
			if (item == null) {
				this.readIndex = oldIndex;
			}

		}

		return item;
	}

	public final void clear() {
		for (int i = 0; i < this.items.length; i++) {
			this.items[i] = null;
		}

	}
}

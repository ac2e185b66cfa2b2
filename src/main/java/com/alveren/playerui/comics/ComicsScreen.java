/*
 * Shows a comic as a full-screen canvas, one strip image at a time, and pans across the strip's
 * panels with the arrow keys. Loader threads fetch strips in batches through RemoteCaller into a
 * NavHistory cache, and advance takes strips from that cache, decodes them and, past the last
 * strip, moves on to the next issue or a purchase screen. The loader, key, repaint and slide
 * threads all read and write the same fields without locking, and stopped is their common exit
 * signal. Before the screen is left, release records where reading stopped, cancels the fetch and
 * drops the cache, which makes every worker loop end.
 */
package com.alveren.playerui.comics;

import com.alveren.midp.Alveren;
import com.alveren.pojos.Product;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ApplicationException;
import unnamed.BaseListScreen;
import unnamed.CommandItem;
import unnamed.Catalog;
import unnamed.Colors;
import unnamed.ComicPage;
import unnamed.ComicPurchaseScreen;
import unnamed.ExtendedProduct;
import unnamed.Fonts;
import unnamed.GlobalState;
import unnamed.Icons;
import unnamed.ItemList;
import unnamed.KeyCodes;
import unnamed.Messages;
import unnamed.NavHistory;
import unnamed.PaymentRequest;
import unnamed.RecordStoreManager;
import unnamed.RemoteCaller;

public class ComicsScreen extends Screen implements CommandListener {
	public Screen parent;

	/**
	 * Set only by release; every loader, repaint and slide loop checks it and ends.
	 */
	public boolean stopped = false;

	/**
	 * When true, advance sends the reader to the purchase screen once the cache position passes 2.
	 */
	public boolean fromList = false;

	/**
	 * Horizontal pan into the strip image, changed by moveRight and moveLeft; paint draws the
	 * image at -(scrollX + 2).
	 */
	public int scrollX;
	public int slideX = 0;
	public int slideY = 0;
	/**
	 * Set by the slide-in threads and cleared by either slide-out thread; while set, animateSlide
	 * starts nothing.
	 */
	public boolean animating = false;
	/**
	 * False only while the first-run info prompt waits for OK; it also chooses between
	 * paintContent and a full paint.
	 */
	public boolean loading = true;

	/**
	 * Strips each loader run pulls; advance resets it to 4 when moving forward.
	 */
	public int prefetchCount = 4;
	public ExtendedProduct comic;

	public Image pageImage;

	/**
	 * Starts one below the requested strip, so the first advance(true) brings it to that strip's
	 * 1-based number, which the strip counter shows.
	 */
	public int currentPage = 0;

	public NavHistory cache;

	/**
	 * The most recent caller, which release cancels.
	 */
	public RemoteCaller fetcher;

	/**
	 * Non-null while a key is being handled; while a command listener is set, keys that arrive
	 * meanwhile are dropped.
	 */
	public Thread keyThread;

	public Thread loaderThread;

	public Thread loadingThread;

	/**
	 * Stays true until a loader has displayed the first fetched strip, and release reads it.
	 */
	public boolean needFirstPage = true;

	public ComicsScreen(Screen currentScreen, Product book, boolean isAll) {
		this(currentScreen, book, isAll, 1);
	}

	/**
	 * page is 1-based: page 5 gives currentPage 4, cache.seek(4) and pageIndex 5, so the loader
	 * fetches strips 5 to 8 and the first of them to arrive is shown. Page 0 is not decremented
	 * and ends the same as page 1.
	 */
	public ComicsScreen(Screen currentScreen, Product comic, boolean isAll,
			int page) {
		this.currentPage = page;
		if (currentPage > 0)
			currentPage--;
		setFullScreenMode(true);
		setCommandListener(this);
		initScreen(this);

		this.parent = currentScreen;
		this.comic = (ExtendedProduct) comic;
		cache = new NavHistory(this.comic.stripCount);
		fromList = isAll;

		// On first use, with no start product pending, loading waits until the OK command is
		// chosen.
		if (RecordStoreManager.hasShownComicInfo() == false
				&& GlobalState.startProductId < 0) {
			addCommandItem(new CommandItem(GlobalState.okCommand, false));
			loading = false;
		}

		cache.seek(currentPage); // the cache holds strip n at n - 1
		pageIndex = currentPage + 1; // the next strip to fetch; the server counts from 1

		if (loading) {
			loaderThread = new Thread() {
				private ComicPage page;

				public final void run() {
					try {
						// The bound is fixed before the loop, while pageIndex moves on with each
						// fetch, so the next loader continues where this one stopped.
						int numberToPull = (pageIndex + prefetchCount);
						for (int i = pageIndex; i < numberToPull; i++) {
							if (stopped) {
								release();
								return;
							}
							page = new ComicPage(ComicsScreen.this.comic,
									pageIndex++);
							fetcher = new RemoteCaller();
							fetcher.throttled = true;
							fetcher.call(page);
							// Only non-empty pages are cached; a failed or empty fetch still uses
							// up its strip number.
							if (cache != null && page != null && page.data != null
									&& page.data.length > 0) {
								cache.add(page);
								// The first strip that arrives is shown from this thread through
								// advance(true).
								if (pageImage == null && needFirstPage) {
									needFirstPage = false;
									advance(true);
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// A newer loader may have replaced this one, so the field is cleared only
						// if it still points here.
						if (loaderThread == this)
							loaderThread = null;
						GlobalState.setProgress(0.0);
					}
				}
			};
			loaderThread.start();
			GlobalState.setProgress(0.00);
		}
	}

	/**
	 * Builds a fresh screen at the given strip. A number below 1 opens strip 1, and one above
	 * stripCount becomes 0, which the constructor also treats as strip 1.
	 */
	public final void openPage(int pageNumber) {
		try {
			if (pageNumber < 1) {
				pageIndex = 0;
				pageNumber = 1;
			} else if (pageNumber > comic.stripCount) {
				pageIndex = -1;
				pageNumber = 0;
			} else
				pageIndex = pageNumber - 1;

			// Releasing first stops the old threads and saves the stop index before the new screen
			// loads.
			release();
			Alveren.COMIC_SCREEN = new ComicsScreen(parent, comic, fromList,
					pageNumber);
			GlobalState.display.setCurrent(Alveren.COMIC_SCREEN);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void initScreen(Screen screen) {
		GlobalState.addImageCommand(screen, Icons.selectIcon,
				GlobalState.selectStripCommand);
		GlobalState.addMainMenuItems(screen);
	}

	/**
	 * Back and exit release the screen, back returns to parent, and OK starts the same batch
	 * loader as the constructor. Every command is then also handed to the application's handler.
	 */
	public void commandAction(Command cmd, Displayable arg1) {
		if (GlobalState.backCommand == cmd || GlobalState.exitCommand == cmd) {
			release(); // leaving saves the strip
		}
		if (GlobalState.backCommand == cmd) {
			parent.setBusy(false);
			GlobalState.display.setCurrent(parent);
		} else if (GlobalState.okCommand == cmd) {
			// Recording the prompt as shown keeps it from returning on later opens; clearing the
			// left command removes OK.
			RecordStoreManager.markComicInfoShown();
			setLeftCommand(null);
			loading = true;
			loaderThread = new Thread() {
				private ComicPage page;

				public final void run() {
					try {
						int numberToPull = (pageIndex + prefetchCount);
						for (int i = pageIndex; i < numberToPull; i++) {
							if (stopped) {
								release();
								return;
							}
							page = new ComicPage(ComicsScreen.this.comic,
									pageIndex++);
							fetcher = new RemoteCaller();
							fetcher.throttled = true;
							fetcher.call(page);
							if (cache != null && page != null && page.data != null
									&& page.data.length > 0) {
								cache.add(page);
								if (pageImage == null && needFirstPage) {
									needFirstPage = false;
									advance(true);
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (loaderThread == this)
							loaderThread = null;
						GlobalState.setProgress(0.0);
					}
				}
			};
			loaderThread.start();
			GlobalState.setProgress(0.00);
		}
		Alveren.getInstance().commandAction(cmd, arg1);
	}

	/**
	 * The colour is set before the header image is drawn, so it applies to the divider line. A
	 * negative y from slideY leaves the header partly above the screen.
	 */
	public final void drawHeader(Graphics g, int y) {
		int width = getWidth();
		int height = getHeight();
		g.setColor(Colors.colorBackground);
		g.fillRect(0, 0, width, y + Icons.headerImage.getHeight() + 2);
		g.setColor(0xEDAD03);
		g.drawImage(Icons.headerImage, (width / 2) - (Icons.headerImage.getWidth() / 2),
				y, Graphics.TOP | Graphics.LEFT);
		g.drawLine(0, y + Icons.headerImage.getHeight() + 2, width, y
				+ Icons.headerImage.getHeight() + 2);
	}

	/** The header is drawn by drawHeader, slid by slideY. */
	public void paintHeader(Graphics g) {
	}

	public void paint(Graphics g) {
		g.setColor(Colors.colorBackground);
		g.fillRect(0, 0, getWidth(), getHeight());
		int assistHeight = 15;
		if (pageImage != null) {
			int x = 0;
			// The image is centred unless it is taller than the height less two 15-pixel margins:
			// on a 320-pixel screen a 200-pixel image sits at 60, a 300-pixel one at 0.
			int y = (int) ((getHeight() / 2) - (pageImage.getHeight() / 2));
			if (pageImage.getHeight() > getHeight() - (assistHeight * 2))
				y = 0;
			g.drawImage(pageImage, x - (scrollX + 2), y, 0);
		} else {

			// Only one repaint thread runs at a time; it redraws every 100 ms until an image
			// arrives, so the progress bar keeps moving.
			if (loadingThread == null) {
				loadingThread = new Thread() {
					public final void run() {
						while (pageImage == null && !stopped) {
							repaint();
							serviceRepaints();
							try {
								Thread.sleep(100);
							} catch (InterruptedException ie) {
							}
						}
						GlobalState.setProgress(0.0);
						loadingThread = null;
					}
				};
				loadingThread.start();
			}
			g.setColor(Colors.colorDivider);

			int tY = (getHeight() / 2);

			g.setFont(Fonts.boldSmallFont);
			if (loading) {
				GlobalState.drawTextBox(g,
						Messages.getWithArg("FETCH", comic.title), assistHeight,
						tY - (assistHeight + 5));
				g.drawRect(assistHeight - 5, tY, getWidth() - (assistHeight + 5),
						assistHeight - 5);
				// The fill is the inner width times the progress: a 240-pixel screen at 0.5 gives
				// 215 * 0.5, drawn 107 wide.
				g.fillRect(
						assistHeight - 3,
						tY + 2,
						new Double((getWidth() - (assistHeight + 10))
								* GlobalState.getProgress()).intValue(),
						assistHeight - 9);
			} else {
				// With the info prompt up, the text moves to the top.
				tY = assistHeight;
			}
			g.setFont(Fonts.smallFont);
			GlobalState.drawTextBox(g, Messages.get("COMIC_INFO"),
					assistHeight, tY + assistHeight);
		}
		drawHeader(g, slideY);

		if (loading) {
			super.paintContent(g, slideX);
		} else {
			super.paint(g);
		}
		if (showStrip) {
			super.drawMessage(
					g,
					Messages.getWithTwoArgs("FETCH_STRIP_OF",
							String.valueOf(currentPage),
							String.valueOf(comic.stripCount)));
		}
		paintOverlay(g);
	}

	public boolean showStrip = false;

	/**
	 * Soft key -6 runs the first command that is not in the menu. Soft key -7 runs the second
	 * command in simple mode with at most two commands, otherwise it opens the menu.
	 */
	public void keyPressed(final int keyCode) {
		try {
			if (menuOpen) {
				super.keyPressed(keyCode); // the open comic menu takes the keys
				return;
			}
			if (KeyCodes.isSpecialKey(keyCode)) {
				commandAction(GlobalState.backCommand, this);
				return;
			}

			final int action = getGameAction(keyCode);

			if (commandListener != null) {

				if (keyThread != null)
					return;

				// -6 and -7 are the left and right soft keys
				if (keyCode == -6) {
					for (int i = 0; i < commandItems.size; i++) {
						final CommandItem ci = (CommandItem) commandItems.get(i);
						if (!ci.inMenu) {
							commandListener.commandAction(ci.command, this);
							break;
						}
					}
				} else if (keyCode == -7) {
					if (simpleMode && commandItems.size <= 2) {
						commandListener.commandAction(
								((CommandItem) commandItems.get(1)).command,
								this);
					} else {
						super.keyPressed(keyCode); // opens the comic menu
						return;
					}
				}
			}

			// Panning sleeps between frames, so navigation runs on its own thread rather than the
			// key event thread.
			keyThread = new Thread() {
				private int key;

				{
					key = keyCode;
				}

				public final void run() {
					try {
						if (pageImage == null)
							return;

						int gameAction = 0;

						if ((gameAction = getGameAction(key)) == Canvas.RIGHT
								|| gameAction == Canvas.DOWN) {
							// At the last panel, the next strip is shown from its first panel and
							// the strip counter is displayed for one second.
							if (column == comic.panelCount) {

								advance(true);
								scrollX = 0;
								column = 1;

								showStrip = true;
								repaint();
								serviceRepaints();

								try {
									Thread.sleep(1000);
								} catch (InterruptedException ie) {
									ie.printStackTrace();
								}
								showStrip = false;
								repaint();
								serviceRepaints();

								return;
							}

							moveRight();
							column++;

							repaint();

						} else if (gameAction == Canvas.LEFT
								|| gameAction == Canvas.UP) {
							// At the first panel, the previous strip is opened; after the pause
							// scroll and column go back to 1, so it starts at its left edge.
							if (column == 1) {
								column = 100;

								showStrip = true;
								advance(false);

								try {
									Thread.sleep(1000);
								} catch (Exception ex) {
								}

								scrollX = 0;
								column = 1;
								showStrip = false;
								repaint();

								return;
							}

							moveLeft();
							column--;

							repaint();
						} else {

							// Any other game action shows the header and menu slide-in, unless one
							// is already running.
							if (animating)
								keyPressed(key);
							else
								animateSlide();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// Cleared even on failure, so the next key is accepted.
						keyThread = null;
					}
				}
			};
			keyThread.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Next 1-based strip number to fetch, shared by every loader.
	 */
	public int pageIndex = 1;

	/**
	 * Panel within the current strip, from 1 to panelCount.
	 */
	public int column = 1;

	public final void advance(boolean next) {

		try {
			if (next)
				currentPage++;
			else {
				if (currentPage > 1)
					currentPage--;
			}

			// Going back from cache position 1 throws, and the catch below stops anything else
			// from happening.
			if (cache.getPosition() == 1 && !next) {
				throw new ApplicationException("");
			}

			// Past the last strip, the issue after this one in the issue list opens at its saved
			// stop index if owned, otherwise its purchase screen does. For the last issue the code
			// falls through.
			if (next && cache.getPosition() >= comic.stripCount) {
				ItemList items = comic.details.issues;
				for (int i = 0; i < items.size; i++) {
					ExtendedProduct issue = (ExtendedProduct) items.get(i);

					if (issue.id == comic.id && i + 1 < items.size) {
						issue = (ExtendedProduct) items.get(i + 1);
						if (Catalog.getInstance().isOwned(issue.id)) {
							int index = RecordStoreManager
									.getStripStopIndex(issue);
							Alveren.COMIC_SCREEN = new ComicsScreen(this, issue,
									false, index);
							GlobalState.display
									.setCurrent(Alveren.COMIC_SCREEN);
						} else {
							Screen purchaseScreen = new ComicPurchaseScreen(issue,
									this);

							GlobalState.display.setCurrent(purchaseScreen);
						}
						return;
					}
				}
			}

			animateSlide();

			if (fromList && cache.getPosition() > 2) {
				BaseListScreen purchaseChoices = new ComicPurchaseScreen(comic, parent);
				purchaseChoices.setSelectedIndex(1);
				GlobalState.display.setCurrent(purchaseChoices);
				return;
			}

			ComicPage cPage = null;
			if (next) {
				prefetchCount = 4;
				cPage = cache.next();
			} else {
				cPage = cache.previous();
				// When the previous strip is not cached, the screen is rebuilt at currentPage.
				if (cPage == null) {
					prefetchCount = 1;
					openPage(currentPage);
					return;
				}

			}

			// On a cache miss, pageImage is cleared so paint shows progress, a loader is started
			// and this thread polls the cache every 100 ms until the strip appears or the screen
			// stops.
			if (cPage == null) {
				pageImage = null;

				final Thread previous = loaderThread;
				loaderThread = new Thread() {
					private ComicPage page;

					public final void run() {
						try {
							if (previous != null)
								previous.join(); // one loader at a time: they share pageIndex and the cache
							int numberToPull = (pageIndex + prefetchCount);
							for (int i = pageIndex; i < numberToPull; i++) {

								if (stopped) {
									release();
									return;
								}


								page = new ComicPage(comic, pageIndex++);
								fetcher = new RemoteCaller();
								fetcher.throttled = true;
								fetcher.call(page);
								if (cache != null && page != null && page.data != null
										&& page.data.length > 0) {
									cache.add(page);
									if (pageImage == null && needFirstPage) {
										needFirstPage = false;
										advance(true);
									}
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							if (loaderThread == this)
								loaderThread = null;
							GlobalState.setProgress(0.0);
						}
					}
				};
				loaderThread.start();

				while (cPage == null && !stopped) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {

					}
					if (next) {
						cPage = cache.next();
					} else {
						cPage = cache.previous();
					}
				}
			}

			this.pageImage = Image.createImage(cPage.data, 0, cPage.data.length);

			repaint();

			// Once past cache position 3, a pending start product is paid for and added to the
			// user's products, and resetting the id to -1 keeps it from running again.
			if (GlobalState.startProductId > -1 && cache.getPosition() > 3) {
				RemoteCaller rc = new RemoteCaller();
				PaymentRequest pr = new PaymentRequest(
						GlobalState.startProductId, null,
						2, false);
				rc.call(pr);
				Alveren.getInstance().addToMyProducts(GlobalState.startProductId);
				GlobalState.startProductId = -1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs once, guarded by disposed. If no strip has been shown yet, the saved index is raised by
	 * one so that reopening starts at the strip that was requested; every exception is swallowed.
	 */
	public final void release() {
		try {
			if (!disposed) {
				disposed = true;
				cachedCount = cache.getPosition();
				if (needFirstPage) {
					cachedCount++; // not shown yet: the strip it opens at
				}
				RecordStoreManager.setStripStopIndex(cachedCount, comic);
				if (fetcher != null) {
					fetcher.cancel();
				}
				pageImage = null;
				stopped = true;
				cache.clear();
				// Loaders check for a null cache before adding, so late fetches are dropped.
				cache = null;
				System.gc();
			}
		} catch (Exception e) {
		}
	}

	public int cachedCount;

	public boolean disposed = false;

	/**
	 * Two threads slide in: slideX rises by 4 every 25 ms while it is at most 18, so from 0 it
	 * stops at 20, and slideY rises from minus the header height to just above 0. Each then starts
	 * its own DelayedSlideOut.
	 */
	private void animateSlide() {
		if (animating == false) {
			Thread t = new Thread() {
				public final void run() {
					animating = true;
					while (slideX <= 18) {
						if (stopped) {
							break;
						}
						slideX += 4;

						ComicsScreen.this.repaint();
						try {
							Thread.sleep(25);
						} catch (InterruptedException ie) {
						}
					}

					new DelayedSlideOut(ComicsScreen.this).start();
				}
			};
			t.start();
			Thread slideT = new Thread() {
				public final void run() {
					animating = true;
					slideY = -Icons.headerImage.getHeight();
					while (slideY <= 0) {
						if (stopped)
							break;

						slideY += 4;

						ComicsScreen.this.repaint();
						try {
							Thread.sleep(50);
						} catch (InterruptedException ie) {
						}
					}

					new DelayedSlideOut(ComicsScreen.this).start();
				}
			};
			slideT.start();
		}
	}

	private void moveRight() {
		// Panels are equal slices of the image width: 480 pixels and 3 panels give 160, reached in
		// 30-pixel steps 30, 60 … 150, 160, one every 100 ms.
		int segmentSize = (pageImage.getWidth() / comic.panelCount);
		int to = scrollX + segmentSize;
		while (scrollX < to) {
			scrollX += 30;
			if (scrollX > to)
				scrollX = to;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	private void moveLeft() {
		// Mirror of moveRight, with the last step clamped to the panel edge.
		int segmentSize = (pageImage.getWidth() / comic.panelCount);
		int to = scrollX - segmentSize;
		while (scrollX > to) {
			scrollX -= 30;
			if (scrollX < to)
				scrollX = to;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	/**
	 * Milliseconds the header and menu stay shown before sliding out.
	 */
	public int slideDelay = 1500;

	/** Waits for the slide delay, then hides the header and menu content. */
	static final class DelayedSlideOut extends Thread {
		private final ComicsScreen owner;

		DelayedSlideOut(ComicsScreen screen) {
			this.owner = screen;
		}

		/**
		 * If the sleep is interrupted, neither slide-out starts, but the repaint still happens.
		 */
		public final void run() {
			try {
				Thread.sleep(owner.slideDelay);
				new MenuSlideOut(owner).start();

				new HeaderSlideOut(owner).start();
			} catch (InterruptedException ie) {
			}

			owner.repaint();
		}
	}

	/** Slides the menu content back out of view. */
	static final class MenuSlideOut extends Thread {
		private final ComicsScreen owner;

		MenuSlideOut(ComicsScreen screen) {
			this.owner = screen;
		}

		public final void run() {
			// slideX drops by 4 every 50 ms until it is below 0, so from 20 it ends at -4.
			while (owner.slideX >= 0 && owner.stopped == false) {
				owner.slideX -= 4;
				owner.repaint();
				try {
					Thread.sleep(50);
				} catch (InterruptedException ie) {
				}
			}

			// Clearing animating here lets animateSlide start again even while the header is still
			// moving.
			owner.animating = false;
		}
	}

	/** Slides the header back out of view. */
	static final class HeaderSlideOut extends Thread {
		private final ComicsScreen owner;

		HeaderSlideOut(ComicsScreen screen) {
			this.owner = screen;
		}

		public final void run() {
			// Stops once slideY is below minus the header height: with a 30-pixel header, starting
			// at 2, it ends at -34.
			while (owner.slideY >= -Icons.headerImage.getHeight() && owner.stopped == false) {
				owner.slideY -= 4;
				owner.repaint();
				try {
					Thread.sleep(50);
				} catch (InterruptedException ie) {
				}
			}

			owner.animating = false;
		}
	}
}

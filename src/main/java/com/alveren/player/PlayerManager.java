/*
 * Streams a section's audio as a queue of buffered AMR players and plays them one after another,
 * tracking a position that survives each player switch. The constructor fixes the start position
 * and, on background threads, fetches the track list and cover art. buildStreamUrl forms the
 * content URL that startStreamFetch hands to a StreamFetcher, and queuePlayer turns downloaded
 * chunks into realized players in playerBuffer. reopenPlayer either rebuilds the current player
 * from its remaining bytes after a stop, or takes the next buffered player, while PlaybackMonitor
 * polls media time and handles end of content and preview limits. release waits until the worker
 * thread fields have been cleared.
 */
package com.alveren.player;

import com.alveren.midp.Alveren;
import com.alveren.playerui.PlayerScreen;
import com.alveren.pojos.Section;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.AddUnlimitedProductRequest;
import unnamed.ApplicationException;
import unnamed.Audiobook;
import unnamed.AudioBooks;
import unnamed.BookPurchaseScreen;
import unnamed.Catalog;
import unnamed.GlobalState;
import unnamed.HexEncoder;
import unnamed.Messages;
import unnamed.PaymentRequest;
import unnamed.PlayerEndListener;
import unnamed.PlayerLoadingScreen;
import unnamed.PlayerQueue;
import unnamed.PlayerWrapper;
import unnamed.PurchaseScreen;
import unnamed.RecordStoreManager;
import unnamed.RemoteCaller;
import unnamed.SleepTimerScreen;
import unnamed.StringUtil;
import unnamed.Track;

/**
 * Handle the playback of streaming audio
 */
public class PlayerManager {
	public PlayerScreen playerScreen;
	/**
	 * Static and shared by every manager: the constructor compares the new section's id with it to
	 * decide whether sessionPosition still applies, and the monitor uses it for stop index and
	 * catalogue lookups.
	 */
	public static Section currentSection = null;

	/**
	 * Filled by addPlayer and drained by poll in reopenPlayer; release closes its players and sets
	 * it to null.
	 */
	public PlayerQueue playerBuffer = new PlayerQueue(7);

	public int pendingCount = 0;
	public Image artwork;

	public HttpConnection connection;

	public InputStream inputStream;

	public Thread monitorThread = null;
	public Thread fetchThread = null;
	public Thread coverThread = null;
	public Thread tracksThread = null;
	public PlayerWrapper player;
	/**
	 * Time played before the current player started, in the player's media time units.
	 * reopenPlayer adds mediaTime to it at each switch, so getPosition stays continuous:
	 * basePosition 60000 and mediaTime 12000 give 72000, and after a switch basePosition is 72000
	 * and mediaTime 0.
	 */
	public long basePosition;
	public long mediaTime;

	public long startPosition = 0;
	public String streamUrl;
	/**
	 * While true, the next reopenPlayer rebuilds the current player rather than taking a new one,
	 * and startReload does nothing.
	 */
	public boolean stopped = true;
	/**
	 * Set by release and at end of content; the track, cover and backlight loops and the wait in
	 * reopenPlayer check it so they stop.
	 */
	public boolean released = false;
	/**
	 * Ends the PlaybackMonitor loop; only release sets it.
	 */
	public boolean finished = false;
	public int initialBufferLength;
	/**
	 * Static, so one value for all managers; each constructor resets it to initialBufferLength,
	 * and buildStreamUrl sends it as bufferLength.
	 */
	public static int bufferLength = 22200;

	public boolean preview = false;
	public boolean ended;
	/**
	 * Static so the level carries over to each new player; the static block below overrides these
	 * initialisers.
	 */
	private static int volume = 50;
	private static int maxVolume = 100;

	// default and maximum volume levels
	static {
		volume = 100;
		maxVolume = 1000;
	}

	/**
	 * Multiply the buffer length by the given factor
	 */
	public static int scaleBufferLength(int times) {
		// Example: 22200 with times 2 becomes 44400, which lasts until the next constructor resets
		// it.
		bufferLength *= times;
		return bufferLength;
	}

	/**
	 * Compared, after AudioBooks.toMillis, with getPosition to end a preview.
	 */
	private int previewLimit = 15 * 60 * 1000;

	/**
	 * Only raises the flag; the sleep thread sees it within about 100 ms and then clears
	 * sleepThread.
	 */
	public final void cancelSleep() {
		sleepCancelled = true;
	}

	public final boolean isSleepTimerActive() {
		// sleepThread is cleared only on the cancelled path, so after the timer fires and stops
		// playback this still reports true.
		if (sleepThread == null) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * i is the timeout in milliseconds and also the value matched by setSleepOption; the thread
	 * wakes every 100 ms so a cancel takes effect quickly.
	 */
	public final void startSleepTimer(final int i) {
		setSleepOption(i);
		sleepThread = new Thread() {

			public int timeout = 0;

			public void run() {
				long endTime = System.currentTimeMillis() + timeout;
				try {
					while (!sleepCancelled && System.currentTimeMillis() < endTime) {
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
				}
				if (!sleepCancelled) {
					Alveren.getInstance().getPlayerManager().stopPlayer();
					final SleepTimerScreen sleepScreen = new SleepTimerScreen(
							Messages.get("SLEEP_AUDIO"), Alveren.getInstance().getPlayerScreen(),
							true, playTime, sleepOption);
					GlobalState.display.setCurrent(sleepScreen);
				} else {
					sleepThread = null;
				}
			}

			{
				timeout = i;
				sleepCancelled = false;
			}
		};
		sleepThread.start();
	}

	private int previewOffset = 30000;

	public long playTime = 0;

	/**
	 * startReload creates a new reload thread only while this is null; PlayerReloadThread clears
	 * it when done.
	 */
	public PlayerReloadThread reloadThread;

	private Thread sleepThread = null;

	private boolean sleepCancelled = false;

	public int sleepOption = 3;

	public int retries = 0;

	/**
	 * Media time already skipped inside the current chunk by earlier rebuilds; reopenPlayer adds
	 * it to mediaTime to know where to cut next, and startReload zeroes it.
	 */
	public long seekOffset = 0;

	/**
	 * Any value other than the four SleepTimerScreen durations leaves sleepOption unchanged.
	 */
	public final void setSleepOption(int i) {
		if (i == SleepTimerScreen.fifteenMinutes.intValue()) {
			sleepOption = 4;
		} else if (i == SleepTimerScreen.thirtyMinutes.intValue()) {
			sleepOption = 7;
		} else if (i == SleepTimerScreen.fortyFiveMinutes.intValue()) {
			sleepOption = 10;
		} else if (i == SleepTimerScreen.sixtyMinutes.intValue()) {
			sleepOption = 13;
		}
	}

	/**
	 * The start position is rounded up to a frame boundary first. For a different section
	 * sessionPosition is reset to 0; for the same section, a session position at or below the
	 * rounded start sends playback back to 0.
	 */
	public PlayerManager(Section section, long startPosition, boolean preview) {
		initialBufferLength = 22200;

		bufferLength = initialBufferLength;

		startOffset = 0;
		this.preview = preview;
		this.startPosition = AudioBooks.roundUpToFrame(startPosition);
		if (currentSection == null || section.id != currentSection.id) {
			sessionPosition = 0;
		} else {
			// if the start position of session is less than this product, reset it to 0
			if (sessionPosition <= this.startPosition) {
				this.startPosition = 0;
				// The parameter is zeroed as well because basePosition below is copied from the
				// parameter, not the field, so elsewhere it keeps the unrounded value.
				startPosition = 0;
			}
		}
		startOffset = (int) this.startPosition;
		this.basePosition = startPosition;
		currentSection = section;
		// The track list is fetched only when the section has none; the worker reads 256 bytes at
		// a time with 100 ms pauses and stops early once released.
		if (section.tracks.size == 0) {
			tracksThread = new Thread() {
				public void run() {
					Connection connection = null;
					InputStream inputStream = null;
					try {
						connection = (HttpConnection) Connector.open(Alveren.TRACKS_URL
								+ currentSection.id);
						inputStream = ((InputConnection) connection).openInputStream();
						ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
						byte[] data = new byte[256];
						int total = 0, count;
						while (released == false
								&& (count = inputStream.read(data, 0, data.length)) != -1) {
							bOutput.write(data, 0, count);
							try {
								Thread.sleep(100l);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						String trackXML = new String(bOutput.toByteArray());
						// each track is sent as number;title;duration
						String[] tracks = StringUtil.split(trackXML, ';');
						// Each pass consumes three entries, moving i twice in the body and once in
						// the header: "1;Intro;5000;2;Ch;7000" adds tracks 1 and 2. A count that
						// is not a multiple of three throws, the catch below logs it, and tracks
						// already added stay.
						for (int i = 0; released == false && i < tracks.length; i++) {
							Track track = new Track();
							track.number = Integer.parseInt(tracks[i++]);
							track.title = tracks[i++];
							track.duration = Long.parseLong(tracks[i]);
							currentSection.addTrack(track);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (inputStream != null) {
								inputStream.close();
							}
							if (connection != null) {
								connection.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Cleared in finally so release's wait can end even when the fetch fails.
						tracksThread = null;
					}
				}
			};
			tracksThread.start();
		}
		if (section.details == null) {
			// The section id is used as the cover id.
			coverThread = new Thread(new ArtworkLoader(this, section.id));
			coverThread.start();
		}
	}

	public boolean programPreview = false;

	
	public final void setProgramPreview(final boolean isPreview) {
		System.out.println("setting isprogrampreview with value :: " + isPreview);
		programPreview = isPreview;
	}

			/**
			 * Stores the URL in streamUrl as well as returning it, since startStreamFetch reads
			 * the field; it must run before startStreamFetch and again after startPosition or
			 * bufferLength change. The subscriber number goes hex-encoded as customerid.
			 */
			private String buildStreamUrl() {
		
		// this function builds streaming url
		streamUrl = Alveren.CONTENT_URL + "&productid="
				+ currentSection.id + "&startPosition="
				+ String.valueOf(startPosition) + "&bufferLength="
				+ String.valueOf(bufferLength) + "&customerid="
				+ HexEncoder.encodeHex(GlobalState.subscriberNumber);
		if (preview) {
			streamUrl += "&preview=true";
		}
		System.out.println("UUUUUUUUUUUUU: " + streamUrl);
		return streamUrl;
				
	}
	
	public final void startStreamFetch() {
		// Passes whatever streamUrl holds now, which is null until buildStreamUrl has run.
		fetchThread = new Thread(new StreamFetcher(this, streamUrl));
		fetchThread.start();
	}

	public static Section getCurrentSection() {
		return currentSection;
	}

	/**
	 * Static across managers; the constructor compares it with the start position, and the monitor
	 * treats startPosition at or beyond it with an empty buffer as end of content.
	 */
	public static long sessionPosition = 0;

	/**
	 * Wraps one downloaded chunk in its own player, realized up front so it can start at once when
	 * polled; the wrapper keeps the source stream so reopenPlayer can reset and re-read it. If
	 * createPlayer or realize throws, nothing is queued.
	 */
	private synchronized void addPlayer(byte[] bytes, final int trackNumber)
			throws Exception {
		GlobalState.reportErrorWithNumber("PlayerManager.addPlayer: MEM:"
				+ Runtime.getRuntime().freeMemory() + " - buff:"
				+ playerBuffer.size());
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				bytes, 0, bytes.length);
		Player player = Manager.createPlayer(byteArrayInputStream, "audio/amr");
		player.addPlayerListener(new PlayerEndListener(this));
		player.setLoopCount(1);
		player.realize();
		PlayerWrapper playerWrapper = new PlayerWrapper(player,
				byteArrayInputStream, trackNumber);
		playerBuffer.add(playerWrapper);

	}

	public static int startOffset;

	/**
	 * At most one reload thread runs at a time; seekOffset is reset before it reopens the player.
	 */
	public final synchronized void startReload() {
		if (released || stopped) {
			return;
		}
		try {
			seekOffset = 0;
			if (reloadThread == null) {
				reloadThread = new PlayerReloadThread(this, player);
				reloadThread.start();
			}
		} catch (Exception e) {
			GlobalState.debugLog = e.getMessage();
			e.printStackTrace();
		}
	}

	private static void flashLights() {
		try {
			// Probing for the class first turns its absence into a caught exception instead of a
			// failure at the call.
			Class.forName("com.nokia.mid.ui.DeviceControl");
			DeviceControl.flashLights(1000);
		} catch (Exception ex) {
			// Not a Nokia handset
		}
	}

	/**
	 * Save current position
	 */
	public final void savePosition() {
		// Only full, non-preview playback with a positive position is saved.
		if (getPosition() > 0 && !preview && !programPreview) {
			RecordStoreManager.setStopIndex(getPosition(), currentSection);
		}
	}

	public final void stopPlayer() throws ApplicationException {
		try {
			// Set before closing so the next reopenPlayer takes the rebuild branch even if close
			// fails.
			stopped = true;
			if (player != null) {
				if (player.getState() != Player.CLOSED) {
					player.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApplicationException("Problem stopping player", e);
		}
	}

	public final void release() {
		// Stopping and setting released and finished first makes the workers' loops end; the loop
		// below then polls every 100 ms until the fetch, monitor, cover and tracks thread fields
		// are all null.
		stopPlayer();
		released = true;
		finished = true;
		if (playerBuffer != null) {
			playerBuffer.closeAll();
			playerBuffer = null;
		}
		while (fetchThread != null || monitorThread != null
				|| coverThread != null || tracksThread != null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		PlayerManager.startOffset = 0;
		artwork = null;
		System.gc();
	}

	/**
	 * reinitialise the player after a seek or new buffer is added
	 * 
	 * @throws ApplicationException
	 */
	public final void reopenPlayer() throws ApplicationException {
		// After a stop it rebuilds the current player from the rest of its chunk; otherwise it
		// switches to the next buffered player, waiting about 10 seconds before reloading the
		// section from getPosition.
		try {
			if (released) {
				return;
			}
			if (stopped) {
				// read the rest of the current buffer into a new stream and recreate the player
				if (player != null) {
					InputStream is = player.source;
					// Returns to the start of the chunk's data, so the skip below counts from
					// there.
					is.reset();

					// ensure that we skip to the start of the next frame
					long targetSkip = AudioBooks.roundUpToFrame(mediaTime + seekOffset);
					// mediaTime plus seekOffset is everything played from this chunk across
					// rebuilds. Example: seekOffset 0 and mediaTime 5000 cut at
					// roundUpToFrame(5000) plus the 6 header bytes, and seekOffset becomes 5000
					// for the next rebuild.
					seekOffset += mediaTime;
					// add 6 because we will skip the AMR header on the stream
					is.skip(targetSkip + 6);
					// manually create the header
					byte[] header = new byte[] { 35, 33, 65, 77, 82, 10 };
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bos.write(header, 0, header.length);
					// Copies the rest of the chunk after the header, 148 bytes at a time, giving a
					// stream decodable from its first byte.
					byte[] tmpbuffer = new byte[148];
					int read = 0;
					while ((read = is.read(tmpbuffer, 0, tmpbuffer.length)) != -1) {
						bos.write(tmpbuffer, 0, read);
					}
					ByteArrayInputStream bis = new ByteArrayInputStream(bos
							.toByteArray());
					if (player.getState() != Player.CLOSED) {
						player.close();
					}
					// The wrapper keeps the original chunk stream, not the copy, so a later
					// rebuild can reset and cut within the whole chunk again; player.trackNumber
					// here still reads the old wrapper.
					player = new PlayerWrapper(Manager
							.createPlayer(bis, "audio/amr"), is,
							player.trackNumber);
					player.setLoopCount(1);
					player.realize();
					player.addPlayerListener(new PlayerEndListener(this));

					setVolume(volume, player);
					player.start();
					// Closing a ByteArrayInputStream has no effect, so the kept source stays
					// readable.
					is.close();
					bos.close();

					// Folds the played time into basePosition so getPosition does not jump back
					// when the new player starts at 0.
					basePosition += mediaTime;
					mediaTime = 0;
				}
				stopped = false;

			} else {

				stopped = false;
				// keep a reference to the previous player so we can close it
				// once our new one is started
				Player oldPlayer = player;

				// lookup the next player to start from our playerBuffer
				player = (PlayerWrapper) playerBuffer.poll();
				PlayerScreen playerScreen = Alveren.getInstance()
						.getPlayerScreen();

				if (playerScreen != null && player == null) {
					//start the loading screen
					GlobalState.reportErrorWithNumber("PlayerMangaer.play turning loading on: MEM:"
							+ Runtime.getRuntime().freeMemory() + " - buff:" + playerBuffer.size());
					playerScreen.setStatusText(Messages.get("BUFFERING"));
				}
				
				long timeWaited = 0;
				long ltime = System.currentTimeMillis();
				// Polls every 100 ms; past 10000 ms without a buffered player the section is
				// reloaded from the current position and this call returns with oldPlayer left as
				// it is.
				final long timeToWait = 10000;
				// check for null player and keep waiting until we can get one
				while (player == null && !released) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					timeWaited += 100;
					player = (PlayerWrapper) playerBuffer.poll();

					// no new buffer arrived in time, so reload the section from the current position
					if (timeWaited > timeToWait) {
						GlobalState.reportErrorWithNumber("Starting new player: MEM:"
								+ Runtime.getRuntime().freeMemory()
								+ " - buff:" + playerBuffer.size());
						Alveren.getInstance().getPlayerScreen().loadSection(currentSection, getPosition());
						return;
					}
				}

				basePosition += mediaTime;
				mediaTime = 0;
				if (playerScreen != null) {
					playerScreen.setBusy(false);
				}
				// Reached with no player only when release ended the wait.
				if (player == null) {
					return;
				}
				// The old player is closed only once a replacement exists.
				if (!released) {
					// close the previous player unless it is already closed
					if (oldPlayer != null) {
						if (oldPlayer.getState() != Player.CLOSED) {
							oldPlayer.close();
						}
					}
					setVolume(volume, player);
					player.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApplicationException(e.getMessage(), e);
		} 
	}

	/**
	 * Adjust volume level with given step
	 * 
	 * @param steps
	 *            positive or negative
	 */
	public final void adjustVolume(int steps) {
		// Nothing changes unless the player is realized or started. The shared level is clamped to
		// 0..maxVolume and then replaced by what setLevel reports: volume 100 plus 50 gives 150,
		// and setLevel applies and returns 100, which is kept.
		if (player == null || player.getState() == Player.CLOSED
				|| player.getState() == Player.PREFETCHED) {
			return;
		}
		VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
		try {
			if (vc != null) {
				PlayerManager.volume += steps;
				if (PlayerManager.volume < 0) {
					PlayerManager.volume = 0;
				} else if (PlayerManager.volume > maxVolume) {
					PlayerManager.volume = maxVolume;
				}
				PlayerManager.volume = vc.setLevel(PlayerManager.volume);
			}
		} catch (Exception e) {
			e.printStackTrace();
			PlayerManager.volume = vc.setLevel(PlayerManager.maxVolume);
		}
	}

	/**
	 * Set volume
	 * 
	 * @param volume
	 *            0-100
	 */
	public static void setVolume(int volume, Player player) {
		if (volume > maxVolume) {
			volume = 100;
		} else if (volume < 0) {
			volume = 0;
		}
		if (player == null || player.getState() == Player.CLOSED
				|| player.getState() == Player.PREFETCHED) {
			return;
		}
		VolumeControl vc = (VolumeControl) player
				.getControl("VolumeControl");
		if (vc != null) {
			vc.setLevel(volume);
		}
	}

	/**
	 * Both parts are reset together when a chunk switch or end of content occurs.
	 */
	public final long getPosition() {
		return basePosition + mediaTime;
	}

	/**
	 * These static accessors let the nested classes reach private members through a manager
	 * instance.
	 */
	public static String rebuildStreamUrl(PlayerManager manager) {
		return manager.buildStreamUrl();
	}

	public static int setPreviewOffset(PlayerManager manager, int previewOffset) {
		manager.previewOffset = previewOffset;
		return previewOffset;
	}

	/**
	 * Set the buffer length
	 */
	public static int setBufferLength(final int length) {
		// Does not rebuild streamUrl; buildStreamUrl must run again for the new length to be sent.
		bufferLength = length;
		return bufferLength;
	}

	public static void queuePlayer(PlayerManager manager, byte[] bytes, int trackNumber) throws Exception {
		manager.addPlayer(bytes, trackNumber);
	}

	public static int getPreviewLimit(PlayerManager manager) {
		return manager.previewLimit;
	}

	public static int getPreviewOffset(PlayerManager manager) {
		return manager.previewOffset;
	}

	public static boolean setSleepCancelled(PlayerManager manager, boolean sleepCancelled) {
		manager.sleepCancelled = sleepCancelled;
		return sleepCancelled;
	}

	public static boolean isSleepCancelled(PlayerManager manager) {
		return manager.sleepCancelled;
	}

	public static Thread setSleepThread(PlayerManager manager, Thread sleepThread) {
		manager.sleepThread = sleepThread;
		return sleepThread;
	}

	public static void triggerFlashLights(PlayerManager manager) {
		flashLights();
	}

	/**
	 * Monitors playback, updates the playback time and handles the end of the
	 * available content and the end of a preview
	 */
	static final class PlaybackMonitor extends Thread {
		private final PlayerManager manager;

		PlaybackMonitor(PlayerManager manager) {
			this.manager = manager;
		}

		public final void run() {
			while (!manager.finished) {
				try {

					if (manager.startPosition >= PlayerManager.sessionPosition && manager.playerBuffer.isEmpty()) {

						//this is the end of the available content so save 0 index
						manager.stopPlayer();
						// reset the stop index
						RecordStoreManager.setStopIndex(0, PlayerManager.currentSection);

						manager.basePosition = 0;
						manager.mediaTime = 0;
						manager.playerBuffer.closeAll();

						Alveren.getInstance().getPlayerScreen().pausePlayback();
						manager.ended = true;
						// Setting released stops the other workers' loops; finished stays false,
						// but the break below ends this loop.
						manager.released = true;

						Audiobook audiobook = Catalog.getInstance().findBook(PlayerManager.currentSection.id);
						Section s = audiobook.findSection(PlayerManager.currentSection.id);

						if (s != null) {
							// continue with the section if it is wanted or the
							// user has an unlimited subscription
							if (Catalog.getInstance().isOwned(s.id) || (GlobalState.isUnlimitedCategory(PlayerManager.currentSection.category)
							&& (GlobalState.unlimitedStatus == 6 ||
							GlobalState.unlimitedStatus == 7))) {

								Alveren.getInstance().addToMyProducts(s);
								try {
									AddUnlimitedProductRequest request = new AddUnlimitedProductRequest(s.id);
									RemoteCaller rc = new RemoteCaller();
									rc.call(request);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The new manager resumes s from its saved stop index; a failed
								// remote call above is only logged, so setup continues.
								PlayerManager playerManager = new PlayerManager(s, RecordStoreManager.getStopIndex(s), false);
								Alveren.getInstance().setPlayerManager(playerManager);
								PlayerLoadingScreen loadingScreen = new PlayerLoadingScreen(s, "", Alveren.getInstance().getPlayerScreen());
								loadingScreen.startLoading();
								GlobalState.display.setCurrent(loadingScreen);
								// break out of this thread
								break;
							} else {
								PurchaseScreen purchaseScreen = new PurchaseScreen(s, Alveren.getInstance().getPlayerScreen());
								purchaseScreen.setCommandListener(purchaseScreen);
								GlobalState.display.setCurrent(purchaseScreen);
							}
						}
						// quit the monitor thread
						break;
					} else {
						if (!manager.stopped && manager.player != null) {
							long mediaTime = manager.player.getMediaTime();
							// Readings of 0 or below are ignored, keeping the last known time.
							if (mediaTime > 0) {
								manager.mediaTime = mediaTime;
							}
							if (Alveren.getInstance().getPlayerScreen() != null) {
								Alveren.getInstance().getPlayerScreen().setBusy(false);
							}
							// startProductId is set to -1 after the payment call, so later passes
							// skip it; if call throws, the outer catch logs it, startProductId
							// stays set and the call is retried on the next pass.
							if (GlobalState.startProductId > -1
							&& GlobalState.startProductId == PlayerManager.currentSection.id
							&& manager.getPosition() > AudioBooks
							.toMillis(PlayerManager.getPreviewOffset(manager))) {
								// a pending one off purchase of this section
								PaymentRequest request = new PaymentRequest(GlobalState.startProductId, null, 1, GlobalState.startWholeBook);
								RemoteCaller rc = new RemoteCaller();
								rc.call(request);
								Alveren.getInstance().addToMyProducts(PlayerManager.currentSection);
								GlobalState.startProductId = -1;
							}

							if (manager.getPosition() > AudioBooks
							.toMillis(PlayerManager.getPreviewLimit(manager)) && manager.preview) {
								PlayerScreen playerScreen = Alveren.getInstance().getPlayerScreen();
								if (manager.preview) {
									// This sets stopped, so the branch above no longer runs and
									// the purchase screen is shown once.
									manager.stopPlayer();


									if (manager.programPreview) {

										BookPurchaseScreen bookPurchaseScreen = new BookPurchaseScreen(PlayerManager.currentSection, playerScreen);
										//to stop from subscribing by default
										bookPurchaseScreen.setSelectedIndex(1);

										GlobalState.display.setCurrent(bookPurchaseScreen);
									} else {
										PurchaseScreen purchaseScreen = new PurchaseScreen(PlayerManager.currentSection, playerScreen);

										//to stop from subscribing by default
										purchaseScreen.setSelectedIndex(1);

										GlobalState.display.setCurrent(purchaseScreen);
									}
								}
							}
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Cleared after the loop so release's wait can finish.
			manager.monitorThread = null;
		}

	}

	/** Loads the cover image of the section into the manager's artwork. */
	static final class ArtworkLoader implements Runnable {
		public int coverId;
		private final PlayerManager manager;

		ArtworkLoader(PlayerManager manager, int coverId) {
			this.manager = manager;
			this.coverId = coverId;
		}

		public final void run() {
			// Any failure leaves artwork null; coverThread is cleared in finally on every path.
			this.manager.artwork = this.loadImage(Alveren.COVER_URL + this.coverId);
		}

		private Image loadImage(String url) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			InputStream input = null;

			try {
				HttpConnection connection = (HttpConnection)Connector.open(url);
				byte[] buffer = new byte[512];
				input = connection.openInputStream();
				int total = 0;

				int read;
				// Reads 512 bytes at a time with 100 ms pauses, stopping early once released;
				// decoding uses only the total read.
				while(!this.manager.released && (read = input.read(buffer, 0, 512)) != -1) {
					total += read;
					stream.write(buffer, 0, read);

					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				connection.close();
				input.close();
				return Image.createImage(stream.toByteArray(), 0, total);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
					;
				}

				try {
					// input is null when opening failed; the resulting exception is swallowed
					// here.
					input.close();
				} catch (Exception e) {
					;
				}

				this.manager.coverThread = null;
			}
		}
	}

	/** Flashes the backlight every 90 seconds while the manager plays. */
	static final class BacklightThread extends Thread {
		private final PlayerManager manager;

		BacklightThread(PlayerManager manager, Player player) {
			this.manager = manager;
		}

		public final void run() {
			try {
				// Sleeps before each flash, so the first comes after 90 seconds and release is
				// noticed only on waking.
				while(!this.manager.released) {
					try {
						Thread.sleep(90000L);
					} catch (InterruptedException e) {
						;
					}

					PlayerManager.triggerFlashLights(this.manager);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}

/*
 * Helpers for audiobook playback: converting seconds to milliseconds, turning a millisecond
 * position into seconds on a 20-second boundary, and starting a book section by replacing the
 * player manager and showing a loading screen.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.pojos.Section;
import com.alveren.ui.Screen;

public final class AudioBooks {

	public static long toMillis(final long seconds) {
		return seconds * 1000;
	}

	// converts milliseconds to seconds, rounded up to a multiple of 20
	public static long roundUpToFrame(final long position) {
		// Integer division truncates first, so 41500 ms gives 41 s, which the loop raises to 60;
		// an exact multiple such as 40000 ms stays at 40.
		long seconds = position / 1000;
		while ((seconds % 20) != 0) {
			seconds++;
		}
		return seconds;
	}

	public static void startAudioBook(final Screen menu, final int sectionId,
			final long position) {
		try {
			final Section section = (Section) Catalog.getInstance()
					.findProduct(sectionId, false);

			Alveren.getInstance().destroyPlayerManager();

			// Begin playing
			PlayerManager pm = null;

			pm = new PlayerManager(section, position, false);

			final Alveren midlet = Alveren.getInstance();

			midlet.setPlayerManager(pm);

			PlayerLoadingScreen playerScreen;

			playerScreen = new PlayerLoadingScreen(section, "", menu);

			playerScreen.startLoading();

			GlobalState.display.setCurrent(playerScreen);
		} catch (final Exception e) {
			GlobalState
					.reportErrorWithNumber("startAudioBook: " + e.getMessage());
			e.printStackTrace();
		}

	}

}

/*
 * Opens the product given by GlobalState.startProductId. An issue found in the catalogue opens in
 * a ComicsScreen; any other id is started as an audiobook from position zero.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.playerui.comics.ComicsScreen;
import com.alveren.ui.Screen;

public final class StartupProductFilter extends RemoteCall
{
    public Screen screen;

    public StartupProductFilter(Object caller)
    {
        // Throws ClassCastException unless the caller is a Screen.
        screen = (Screen) caller;
    }

    public final void execute() throws Exception
    {
        System.out.println("xxxxxxxxxxxxxxxxxxxxx: " + GlobalState.startProductId);
        // An id of -1 or less means there is no start product, and finished is left unchanged.
        if (GlobalState.startProductId > -1)
        {
            super.finished = true;

            ExtendedProduct product = Catalog.getInstance().findIssue(GlobalState.startProductId);
            if (product != null)
            {
                screen.setStatusText(Messages.get("FETCHING_ALBUM"));
                // The screen is also kept in the static COMIC_SCREEN field.
                Alveren.COMIC_SCREEN = new ComicsScreen(screen, product, false, 0);
                GlobalState.display.setCurrent(Alveren.COMIC_SCREEN);

            }
            else
            {
                screen.setStatusText(Messages.get("DOWNLOAD_TITLE"));
                AudioBooks.startAudioBook(screen, GlobalState.startProductId, 0L);
            }
            return;
        }
    }

    public final String toString()
    {
        return "StartupProductFilter";
    }
}

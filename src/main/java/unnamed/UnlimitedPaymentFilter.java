/*
 * A remote call step that, when the campaign status is 1, marks itself finished and shows a
 * PageScreen built around the caller screen. Otherwise it does nothing.
 */
package unnamed;

import com.alveren.ui.Screen;

public final class UnlimitedPaymentFilter extends RemoteCall {
    public Screen screen;

    public UnlimitedPaymentFilter(Object caller) {
	// The caller must be a Screen; any other object fails this cast.
	screen = (Screen) caller;
    }
    public final void execute() throws Exception {
	if (PlayerStatus.getCampaignStatus() == 1) {
	    finished = true;

	    PageScreen unlimitedProductScreen = new PageScreen(screen);
	    GlobalState.display.setCurrent(unlimitedProductScreen);
	}
    }

    public final String toString() {
	return "UnlimitedPaymentFilter";
    }

}

/*
 * Runs as a remote call step that, when the init data reports a newer version, fetches the update
 * text and asks the user to confirm it. If no newer version is reported, it does nothing and
 * leaves finished untouched. The yes/no answer goes to the parent screen, which also serves as the
 * return screen of the confirmation.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.ConfirmScreen;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.CommandListener;

public final class NewVersionFilter extends RemoteCall {

    public final void execute() throws Exception {
        if (Alveren.initData.hasNewVersion) {
            // Marks this step finished before the blocking update request.
            super.finished = true;

            RemoteCaller caller = new RemoteCaller();
            UpdateInfoRequest updateInfo = new UpdateInfoRequest();
            caller.call(updateInfo);

            // The message is whatever updateInfo.response holds after caller.call returns.
            final ConfirmScreen cs = new ConfirmScreen("Ny version", updateInfo.response, GlobalState.yesCommand, GlobalState.noCommand, this.parentScreen);
            // The parent screen must implement CommandListener, otherwise this cast throws
            // ClassCastException.
            cs.setCommandListener((CommandListener) this.parentScreen);

            GlobalState.display.setCurrent(cs);
        }

    }

    public NewVersionFilter(Object p) {
        this.parentScreen = (Screen) p;
    }
    public Screen parentScreen;

    public final String toString() {
        return "NewVersionFilter";
    }
}

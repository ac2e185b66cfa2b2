/*
 * Filter step that shows the main menu through the getInstance() singleton.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class StartMainMenuFilter extends RemoteCall
{
    public final void execute() throws Exception
    {
        Alveren alveren = Alveren.getInstance();
        alveren.displayMainMenu();
    }

    public final String toString()
    {
        return "StartMainMenuFilter";
    }


}

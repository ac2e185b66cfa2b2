/*
 * Menu row that carries a Command and an inMenu flag. The one-argument constructor leaves command
 * null.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class CommandItem extends MenuItem {
    public Command command;
    public boolean inMenu = false;

    public CommandItem(Command command, boolean inMenu) {
	super(null);
	this.command = command;
	this.inMenu = inMenu;
    }

    public CommandItem(boolean inMenu) {
	super(null);
	this.inMenu = inMenu;
    }

}

package unnamed;

import javax.microedition.lcdui.Command;

public final class CommandItem extends MenuItem {
    public Command command;
    public boolean flag = false;

    public CommandItem(Command command, boolean flag) {
	super(null);
	this.command = command;
	this.flag = flag;
    }

    public CommandItem(boolean flag) {
	super(null);
	this.flag = flag;
    }

}

/*
 * Full-screen notice that draws a wrapped message in a rounded box with a single OK command. Any
 * command clears the static showInternetAccessInfo flag and passes null to setCurrent.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class InternetAccessScreen extends Screen implements CommandListener {
	public InternetAccessScreen() {
		setFullScreenMode(true);
		// Clearing first leaves OK as the only command.
		super.clearCommands();
		setCommandListener(this);
		CommandItem commandItem = new CommandItem(false);
		commandItem.addItem(new TextItem(GlobalState.okCommand.getLabel()));
		commandItem.command = GlobalState.okCommand;
		super.addCommandItem(commandItem);
	}

	public final void commandAction(Command c, Displayable d) {
		Alveren.showInternetAccessInfo = false;
		GlobalState.display.setCurrent(null);
	}

	public final void paint(Graphics g) {
		int y = 30;
		String msg = Messages.get("INTERNET_ACCESS_INFO_MSG_SE");
		g.setFont(Fonts.smallFont);
		// Both widths are the screen width less 15, so the first line and all later lines get the
		// same limit.
		String[] lines = StringUtil.wrap(msg, Fonts.smallFont, this.getWidth() - 15, this.getWidth() - 15);
		g.setColor(Colors.colorWhite);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Colors.colorBackground);
		// The box starts at y 35 and is 10 pixels taller than the text. With 3 lines of a 12-pixel
		// font it is 46 high, and the lines are drawn at 40, 52 and 64.
		g.fillRoundRect(3, 35, this.getWidth() - 6, Fonts.smallFont.getHeight() * lines.length + 10, 10, 10);
		g.setColor(Colors.colorSilver);
		g.drawRoundRect(3, 35, this.getWidth() - 6, Fonts.smallFont.getHeight() * lines.length + 10, 10, 10);
		y = y + 10;
		g.setColor(Colors.colorDivider);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 5, y, Graphics.LEFT | Graphics.TOP);
			y += Fonts.smallFont.getHeight();
		}
		// Commands and the overlay are painted last so they sit above the box.
		super.paintCommands(g);
		super.paintOverlay(g);
	}
}

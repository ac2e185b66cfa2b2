package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.pojos.Section;
import com.alveren.ui.ConfirmScreen;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** Information about a section and its book: title, author, duration, price and the server's text. */
public final class SectionScreen extends ConfirmScreen implements CommandListener {

  public SectionScreen(Section section, Screen previous) {
    // describe runs before the screen exists, so the constructor waits for the information request
    // to finish.
    super(section.title, describe(section), GlobalState.backCommand, null, previous);
    setCommandListener(this);
  }

  private static String describe(Section section) {
    StringBuffer text = new StringBuffer();
    if (section.audiobook != null) {
      text.append(section.audiobook.title).append('\n').append(section.audiobook.getAuthor()).append('\n');
    }
    text.append(Section.formatDuration(AudioBooks.toMillis(section.getDuration()))).append('\n');
    text.append(section.getPriceText()).append(' ').append(Messages.get("CURRENCY"));
    // The blank-line separator is appended before the request runs, so a failed request leaves the
    // text ending in two newlines and the screen still opens.
    try {
      text.append("\n\n").append(GlobalState.httpGet(Alveren.GET_PROGRAM_INFO + section.id));
    } catch (ApplicationException ex) {
      ex.printStackTrace();
    }
    return text.toString();
  }

  public void commandAction(Command command, Displayable displayable) {
    if (command == GlobalState.backCommand) {
      GlobalState.display.setCurrent(previous);
    }
  }
}

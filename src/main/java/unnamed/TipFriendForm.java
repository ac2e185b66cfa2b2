/*
 * Form that sends the friend's mobile number and the user's name to the SMS URL through
 * GlobalState.httpGet, each value passed through HexEncoder.encodeHex. The name is pre-filled from
 * RecordStoreManager and saved back to it on send. A confirmation screen appears at once without
 * waiting for the request. Its OK returns to previousScreen, refreshing it when it is a
 * BrowseScreen, while cancel goes to the main menu.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.ConfirmScreen;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TipFriendForm extends Form implements CommandListener {

  private Command sendCommand = new Command(Messages.get("SEND"),Command.OK, 1);
  public Screen previousScreen;
  public TextField nameField, mobileField;

  public TipFriendForm(Screen s) {
    super(Messages.getWithArg("TIP_A_FRIEND", "("+Messages.get("FREE")+")"));
    previousScreen = s;
    nameField = new TextField(Messages.get("YOUR_NAME"), "", 20, TextField.ANY);
    String name = RecordStoreManager.loadSenderName();
    if (name != null) {
      nameField.setString(name);
    }
    mobileField = new TextField(Messages.get(
        "MOBILE_NUMBER"), "", 20, TextField.PHONENUMBER);
    append(nameField);
    append(mobileField);
    addCommand(sendCommand);
    addCommand(GlobalState.cancelCommand);
    setCommandListener(this);
  }

  public void commandAction(Command command, Displayable screen) {
    if (command == sendCommand) {
      // The name is saved even when it is blank, before the thread checks it.
      RecordStoreManager.saveSenderName(nameField.getString());
      Thread sender = new Thread() {
        public final void run() {
          final String name = nameField.getString();
          // A blank or whitespace-only name skips the request and the thread ends.
          if (name == null || name.trim().equals("")) {
            return;
          }
          try {
            final StringBuffer buffer = new StringBuffer();
            buffer.append(Alveren.SMS_URL);
            buffer.append("to=");
            // Both values are trimmed before encoding, so " 0701 " is sent as the encoding of
            // "0701".
            buffer.append(HexEncoder.encodeHex(mobileField.getString().trim()));
            buffer.append("&");
            buffer.append("name=");
            buffer.append(HexEncoder.encodeHex(name.trim()));
            GlobalState.httpGet(buffer.toString());
          } catch (final Exception ex) {
            ex.printStackTrace();
          }
        }
      };
      sender.start();
      ConfirmScreen sentScreen = new ConfirmScreen("K\u00f6pdialog",
          Messages.get("INFORM_FRIEND_SENT"), GlobalState.okCommand, null, this);
      sentScreen.setCommandListener(this);
      GlobalState.display.setCurrent(sentScreen);
    } else if (command == GlobalState.okCommand) {
      if (previousScreen instanceof BrowseScreen) {
        BrowseScreen browseScreen = (BrowseScreen) previousScreen;
        GlobalState.display.setCurrent(browseScreen);
        // refresh runs after the screen has become current.
        browseScreen.refresh();
        
      } else {
        GlobalState.display.setCurrent(previousScreen);
      }
    } else if (command == GlobalState.cancelCommand) {
      Alveren.getInstance().displayMainMenu();
    }
  }
}

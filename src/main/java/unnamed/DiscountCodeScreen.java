package unnamed;

import com.alveren.pojos.Product;
import com.alveren.ui.ConfirmScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Asks for a discount code and has the server check it before the purchase screen uses it. */
public final class DiscountCodeScreen extends Form implements CommandListener {

  public PurchaseScreen owner;
  public Product product;
  public TextField codeField;

  public DiscountCodeScreen(PurchaseScreen owner, Product product) {
    super(Messages.get("INSERT_DISCOUNT_CODE"));
    this.owner = owner;
    this.product = product;
    // At most 20 characters of any kind; surrounding spaces are trimmed on OK.
    codeField = new TextField(Messages.get("DISCOUNT_CODE"), "", 20, TextField.ANY);
    append(codeField);
    addCommand(GlobalState.okCommand);
    addCommand(GlobalState.cancelCommand);
    setCommandListener(this);
  }

  public void commandAction(Command command, Displayable screen) {
    if (command == GlobalState.okCommand) {
      final String code = codeField.getString().trim();
      DiscountRequest request = new DiscountRequest();
      request.code = code;
      request.sectionId = product.id;
      try {
        // An empty code is never sent to the server; it goes straight to the invalid message.
        if (code.length() > 0) {
          new RemoteCaller().call(request);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      // A response containing "ERROR" anywhere counts as invalid, like a missing one.
      if (code.length() == 0 || request.response == null || request.response.indexOf("ERROR") != -1) {
        ConfirmScreen invalid = new ConfirmScreen(Messages.get("INFORMATION"),
            Messages.get("INVALID_DISCOUNT_CODE"), GlobalState.confirmCommand, null, this);
        // The message's confirm command comes back here and reshows this form, so the user can try
        // again.
        invalid.setCommandListener(this);
        GlobalState.display.setCurrent(invalid);
        return;
      }
      owner.setDiscountCode(code);
      owner.onEnter();
      owner.setBusy(false);
      GlobalState.display.setCurrent(owner);
    } else if (command == GlobalState.confirmCommand) {
      GlobalState.display.setCurrent(this);
    } else if (command == GlobalState.cancelCommand) {
      // Cancel returns without touching the owner's discount code.
      owner.setBusy(false);
      GlobalState.display.setCurrent(owner);
    }
  }
}

/*
 * Form for entering payment card details, pre-filled from the card stored by RecordStoreManager.
 * Save stores the card locally, shows a waiting screen and starts SaveThread. SaveThread sends the
 * fields to the server and keeps the numeric reply in result. It then calls refreshSaveResult,
 * which reads saveThread to return to previousScreen or to show an error screen. Confirm on that
 * error screen brings the form back for correction, and cancel returns to previousScreen.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.ConfirmScreen;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class CardInfoForm extends Form implements CommandListener {
  
  private Command saveCommand = new Command(Messages.get("SAVE"),
      Command.OK, 1);
  /**
   * Screen shown again after a successful save or a cancel; its busy flag is cleared before it is
   * displayed.
   */
  public Screen previousScreen;
  /**
   * Background thread that submits the card details and holds the result.
   */
  public SaveThread saveThread;
  public ChoiceGroup cardTypeGroup;
  public TextField cardNameField;
  public TextField cardNumberField;
  public TextField cvcField;
  public ChoiceGroup yearGroup;
  public ChoiceGroup monthGroup;

  public CardInfoForm(final Screen screen) {
    super(Messages.get("CARD_INFO_LABEL"));
    this.previousScreen = screen;
    
    cardTypeGroup = new ChoiceGroup(Messages.get("CARD_TYPE_LABEL"), Choice.EXCLUSIVE,
        new String[] { "VISA", "MasterCard" }, null);

    cardNameField = new TextField(Messages
        .get("CARD_NAME_LABEL"), "", 20, TextField.ANY);

    cardNumberField = new TextField(Messages
        .get("CARD_NUMBER_LABEL"), "", 20, TextField.PHONENUMBER);
    // The card number and CVC add PASSWORD to their input constraint, so typed digits are masked.
    // The max sizes cap the number at 16 characters and the CVC at 3.
    cardNumberField.setConstraints(TextField.PHONENUMBER|TextField.PASSWORD);
    cardNumberField.setMaxSize(16);
    
    cvcField = new TextField(Messages
        .get("CARD_CVC_LABEL"), "", 20, TextField.NUMERIC);
    cvcField.setConstraints(TextField.NUMERIC|TextField.PASSWORD);
    cvcField.setMaxSize(3);
    
    yearGroup = new ChoiceGroup(Messages.get("CARD_YEAR_LABEL"), Choice.EXCLUSIVE, 
        new String[] { "2005", "2006", "2007", "2008",
            "2009", "2010", "2011", "2012" },
        null);
    
    StringItem validItem = new StringItem(Messages.get("CARD_VALID_LABEL"),
        "");

    validItem.setFont(Fonts.boldSmallFont);
    
    monthGroup = new ChoiceGroup(Messages.get("CARD_MONTH_LABEL"), Choice.EXCLUSIVE, 
        new String[] { "01", "02", "03", "04",
            "05", "06", "07", "08", "09", "10", "11", "12" }, 
        null);
    // from the record store
    
    try {
      // The stored card is null when nothing has been saved yet; an empty CardDetails keeps the
      // code below uniform, and null fields leave the text fields empty.
      CardDetails card = RecordStoreManager.loadCardInfo();
      
      if (card == null) {
        card = new CardDetails();
      }

      if (card.holderName != null) {
        cardNameField.setString(card.holderName);
      }
      
      if (card.number != null) {
        cardNumberField.setString(card.number);
      }
      
      if (card.cvc != null) {
        cvcField.setString(card.cvc);
      }
      
      // month
      String month = card.month;
      // Selects the month whose label equals the stored string exactly, so "03" selects index 2. A
      // stored "3" or null matches nothing, and the group keeps its default selection.
      for (int i = 0; i < monthGroup.size(); i++) {
        final String entry = monthGroup.getString(i);
        if (entry.equals(month)) {
          monthGroup.setSelectedIndex(i, true);
          break;
        }
      }
      
      String year = card.year;
      for (int i = 0; i < yearGroup.size(); i++) {
        final String entry = yearGroup.getString(i);
        if (entry.equals(year)) {
          yearGroup.setSelectedIndex(i, true);
          break;
        }
      }

      String cardType = card.type;
      if ("VISA".equals(cardType)) {
        cardTypeGroup.setSelectedIndex(0, true);
      }
      else if ("MasterCard".equals(cardType)) {
        cardTypeGroup.setSelectedIndex(1, true);
      }
      else if ("DINERS".equals(cardType)) {
        cardTypeGroup.setSelectedIndex(2, true);
      }
      else if ("American Express".equals(cardType)) {
        cardTypeGroup.setSelectedIndex(3, true);
      }
    } catch (final ApplicationException ex) {
      ex.printStackTrace();
    }
    
    append(cardTypeGroup);
    append(cardNameField);
    append(cardNumberField);
    append(cvcField);
    append(validItem);
    append(monthGroup);
    append(yearGroup);

    addCommand(saveCommand);
    addCommand(GlobalState.cancelCommand);
    
    setCommandListener(this);
  }
  
  public void commandAction(final Command command, final Displayable screen) {
    if (command == saveCommand) {
      
      final CardDetails card = new CardDetails();
      card.type = cardTypeGroup.getString(cardTypeGroup.getSelectedIndex());
      card.number = cardNumberField.getString();
      card.cvc = cvcField.getString();
      card.holderName = cardNameField.getString();
      // Reads each group's selected label, so the stored month and year are the strings shown, for
      // example "07" and "2009".
      card.month = monthGroup.getString(monthGroup.getSelectedIndex());
      card.year = yearGroup.getString(yearGroup.getSelectedIndex());
      
      // The card is stored locally before the server check, so the next opening of the form is
      // pre-filled even if the check fails.
      RecordStoreManager.saveCardInfo(card);
      
      final ConfirmScreen savingScreen = new ConfirmScreen(Messages.get("INFORMATION"),
          Messages.get("CARD_SAVING"), null, null, this);
      
      savingScreen.setCommandListener(this);
      // This screen stays current until SaveThread finishes and refreshSaveResult replaces it.
      GlobalState.display.setCurrent(savingScreen);
      
      // till now gather information, now create thread
      saveThread = new SaveThread(card);
      saveThread.start();
    }
    
    else if (command == GlobalState.confirmCommand) {
      // confirmCommand comes from the error screen built in showSaveResult and leads back to the
      // form so the data can be corrected.
      GlobalState.display.setCurrent(this);
    }
    
    else if (command == GlobalState.cancelCommand) {
      previousScreen.setBusy(false);
      GlobalState.display.setCurrent(previousScreen);
    }
  }
  
  /**
   * Runs the server check off the UI thread. result starts at -1 and becomes the integer the
   * server replies with, or 0 when building, sending or parsing fails.
   */
  private class SaveThread extends Thread {
    private final CardDetails card;
    
    SaveThread(final CardDetails card) {
      this.card = card;
    }
    
    public int result = -1;
    public final void run() {
      try {
        // Field order is number;cvc;holderName;type;year;month, and the joined string goes through
        // HexEncoder.encodeHex into the info parameter.
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.card.number);
        buffer.append(";");
        buffer.append(this.card.cvc);
        buffer.append(";");
        buffer.append(this.card.holderName);
        buffer.append(";");
        buffer.append(this.card.type);
        buffer.append(";");
        buffer.append(this.card.year);
        buffer.append(";");
        buffer.append(this.card.month);

        final String encoded = HexEncoder.encodeHex(buffer.toString());
        
        buffer = new StringBuffer();
        buffer.append(Alveren.CHECK_CARD_URL);
        buffer.append("phonenumber=");
        buffer.append(GlobalState.subscriberNumber);
        buffer.append("&");
        buffer.append("info=");
        buffer.append(encoded);

        final String response = GlobalState.httpGet(buffer.toString());
        
        // trim removes whitespace around the reply, so "1\n" parses as 1; non-numeric text throws
        // and sets result to 0.
        result = Integer.parseInt(response.trim());
        
      } catch (final Exception ex) {
        ex.printStackTrace();
        result = 0;
      }
      // Reached on both the success and the failure path, so showSaveResult always sees the final
      // result.
      refreshSaveResult(CardInfoForm.this);
    }
  }
  
  /**
   * Result 1 returns to previousScreen, and 0 shows an error screen whose confirm command leads
   * back here. Any other value leaves the current screen in place.
   */
  private void showSaveResult() {
    int result = saveThread.result;
    
    if (1 == result) {
      previousScreen.setBusy(false);
      GlobalState.display.setCurrent(previousScreen);
    }
    
    else if (0 == result) {
      final ConfirmScreen errorScreen = new ConfirmScreen(Messages.get(
          "INFORMATION"), Messages.get("CARD_WRONG_DATA"),
          GlobalState.confirmCommand, null, this);
      errorScreen.setCommandListener(this);
      GlobalState.display.setCurrent(errorScreen);
    }
  }
  
  public static void refreshSaveResult(final CardInfoForm form) {
    form.showSaveResult();
  }
}

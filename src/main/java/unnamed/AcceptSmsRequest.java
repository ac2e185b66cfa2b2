/*
 * Fetches the SMS acceptance reply for the subscriber and stores both parts of it through
 * RecordStoreManager.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class AcceptSmsRequest extends Task {

  public String status = null;
  private String message = null;
  
  public final String fetch() throws Exception {
    StringBuffer url = new StringBuffer();
    url.append("http://");
    url.append(Alveren.HOST);
    url.append("/getAcceptSMS?phone=");
    url.append(GlobalState.subscriberNumber);
    return url.toString();
  }

  public final void parse(final byte[] buffer) throws ChainedException {
    final String text = new String(buffer);
    // Splits the reply at the first semicolon: "a;b;c" gives status "a" and message "b;c". With no
    // semicolon, indexOf returns -1 and substring throws.
    status = text.substring(0, text.indexOf(";"));
    message = text.substring(text.indexOf(";") + 1);
    RecordStoreManager.saveSmsAnswerTime(status);
    RecordStoreManager.saveSmsAnswer(message);
  }
}

/*
 * Asks the server for the discount on a code and section for the subscriber and reads it from the
 * first semicolon-separated field of the reply.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class DiscountRequest extends Task {
  public String response;
  public double discount;
  public String code;
  public int sectionId;

  public final String fetch() throws Exception {
    StringBuffer url = new StringBuffer();
    url.append("http://");
    url.append(Alveren.HOST);
    url.append("/discount2");
    url.append("?code=").append(code);
    url.append("&sectionid=").append(sectionId);
    url.append("&phone=").append(GlobalState.subscriberNumber);
    url.append("&canhandlewholebook=true");
    return url.toString();
  }
  
  public final void parse(final byte[] buffer) throws ChainedException {
    response = new String(buffer);
    // A reply containing "ERROR" anywhere leaves discount unchanged; response still holds the raw
    // text.
    if (response.indexOf("ERROR") != -1) {
      return;
    }
    
    final String[] parts = StringUtil.split(response, ';');
    final String first = parts[0].trim();
    // Parsed as an int and widened, so "15;x" gives 15.0.
    discount = Integer.parseInt(first);
  }
}

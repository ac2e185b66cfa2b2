/*
 * Request task whose URL passes the subscriber number as msisdn; parse keeps the whole reply as
 * text in response.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class UpdateInfoRequest extends Task {
  public final String fetch() throws Exception {
    final StringBuffer buffer = new StringBuffer();
    buffer.append("http://" + Alveren.HOST + "/updateinfo/?");
    buffer.append("msisdn=");
    buffer.append(GlobalState.subscriberNumber);
    return buffer.toString();
  }

  public final void parse(final byte[] buffer) throws ChainedException {
    try {
      response = new String(buffer);
    }
    catch (final Exception e) {
      // Any failure while converting the bytes is wrapped in ChainedException for the caller.
      throw new ChainedException("Problem assambling information", e);
    }
  }
  
  public String response;
}

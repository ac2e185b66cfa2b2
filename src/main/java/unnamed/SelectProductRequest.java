/*
 * Reports a chosen product to the server. fetch returns a selectproduct URL carrying the
 * subscriber number from GlobalState and the product ID, and parse only prints the reply to the
 * console without storing anything.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class SelectProductRequest extends Task
{
    private int productId;
    
    public SelectProductRequest(final int productId) {
        this.productId = productId;
    }
    
    @Override
    public final String fetch() throws Exception {
        final String host = "http://" + Alveren.HOST + "/selectproduct?";
        final StringBuffer sb = new StringBuffer();
        sb.append(host);
        sb.append("msisdn=");
        sb.append(GlobalState.subscriberNumber);
        sb.append("&productid=");
        sb.append(this.productId);
        return sb.toString();
    }
    
    @Override
    public final void parse(final byte[] bytes) throws ChainedException {
        final String result = new String(bytes);
        System.out.println("RESULT: " + result);
    }
}

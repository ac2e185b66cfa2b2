/*
 * Builds a request URL for the addUnlimitedProduct path on Alveren.HOST, carrying the hex-encoded
 * subscriber number as customerid and the product id, and reads nothing back because parse is
 * empty.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class AddUnlimitedProductRequest extends Task {

    public final String fetch() throws Exception {
        StringBuffer b = new StringBuffer();
        b.append("http://").append(Alveren.HOST).append("/addUnlimitedProduct?customerid=")
                .append(HexEncoder.encodeHex(GlobalState.subscriberNumber)).append("&productid=");
        b.append(this.productId);

        return b.toString();
    }
    public int productId;

    public final void parse(byte[] arg0) throws ChainedException {
    }

    public AddUnlimitedProductRequest(int id) {
        // Clears the inherited awaited flag; with parse doing nothing, no response data is ever
        // used.
        super.awaited = false;
        this.productId = id;
    }
}

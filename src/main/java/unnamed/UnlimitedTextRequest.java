/*
 * Task that builds a query URL from the step, the subscriber number and the product id. It stores
 * the response bytes as text, decoded with the platform default charset.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class UnlimitedTextRequest extends Task {

    public String text;

    private int	step;


    private int	productId;


    /**
     * Leaves step and productId at 0.
     */
    public UnlimitedTextRequest() {

    }
    public UnlimitedTextRequest(int step, int productId) {
	super();
	this.step = step;
	this.productId = productId;
    }
    public final String fetch() throws Exception {
	return "http://" + Alveren.HOST + "/unlimitedtext?"
		+ "step=" + step + "&msisdn=" + GlobalState.subscriberNumber + "&productId=" + productId;
    }

    public final void parse(byte[] data) throws ChainedException {
	text = new String(data);
    }


}

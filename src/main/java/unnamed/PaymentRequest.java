/*
 * Builds the payment URL for a product and turns the server reply into a numeric resultCode. fetch
 * assembles the query from the constructor values, and parse reads the plain-text reply.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class PaymentRequest extends Task {

	private int productId;
	private String voucherCode;
	private int campaignId;

	private int productType;

	public int resultCode;
	public boolean wholeBook = false;

	public PaymentRequest(int productId, String voucherCode, int productType, boolean wholeBook) {
		// A campaign id of -1 means no campaignid parameter, since fetch appends only values above
		// 0.
		this(productId, voucherCode, -1, productType, wholeBook);
	}

	public PaymentRequest(int productId, String voucher, int campaignId,
			int productType, boolean wholeBook) {
		this.productId = productId;
		this.voucherCode = voucher;
		this.campaignId = campaignId;

		this.productType = productType;

		this.wholeBook = wholeBook;
	}

	public final String fetch() throws Exception {

		String action = "pay";
		// Product type 2 uses the comic payment action; every other type uses the plain one.
		if (productType == 2)
			action = "paycomic";

		StringBuffer sb = new StringBuffer();

		String eopBaseUrl = "http://" + Alveren.HOST + "/" + action + "?";
		sb.append(eopBaseUrl);
		sb.append("paymenttype=2");
		sb.append("&productcode=" + "1");
		// The subscriber number is sent hex-encoded.
		sb.append("&phonenumber=").append(HexEncoder.encodeHex(GlobalState.subscriberNumber));
		sb.append("&productid=").append(productId);
		// Appends the text "true" or "false".
		sb.append("&wholebook=").append(new Boolean(wholeBook));
		if (voucherCode != null) {
			sb.append("&code=").append(voucherCode);
		}

		if (campaignId > 0)
			sb.append("&campaignid=").append(campaignId);

		System.out.println("url: " + sb.toString());
		return sb.toString();
	}

	public final void parse(byte[] responseData) throws ChainedException {
		String s = new String(responseData);

		// Maps "NO_CONNECTION" to 1 and "OK" to 0; any other body gives 2.
		if (s.equals("NO_CONNECTION"))
			this.resultCode = 1;
		else if (s.equals("OK"))
			this.resultCode = 0;
		else
			this.resultCode = 2;

	}

}

/*
 * Builds the campaign information request URL from the campaign id and the subscriber number.
 * parse keeps the raw response body as the public info string.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class CampaignInfoRequest extends Task {

	private int campaignId;
	public String info;

	public CampaignInfoRequest(int campaignId) {
		super();
		this.campaignId = campaignId;
	}

	public final String fetch() throws Exception {

		String url = "http://" + Alveren.HOST + "/campaigninfo?"
				+ "method=unlimited" + "&campaignid=" + campaignId + "&"
				+ "msisdn=" + GlobalState.subscriberNumber;

		return url;
	}

	public final void parse(byte[] responseData) throws ChainedException {
		// Decodes with the platform default character encoding.
		info = new String(responseData);

	}

}

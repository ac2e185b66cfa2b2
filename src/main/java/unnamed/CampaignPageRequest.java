package unnamed;

import com.alveren.midp.Alveren;

public final class CampaignPageRequest extends Task {
	private int step;
	public String nextLabel;
	public int pageCount;
	public String cancelLabel;
	public int code;
	public int nextStep;
	public String text;
	
	public CampaignPageRequest() {
	}

	public CampaignPageRequest(int step) {
		super();
		this.step = step;
	}

	public final String fetch() throws Exception {
		return "http://" + Alveren.HOST +
				"/campaigninfo?" + "method=page" + "&step=" + step + "&msisdn=" +
				GlobalState.subscriberNumber;
	}
	
	/**
	 * Expects at least six ';'-separated fields: code, next step, next label, cancel label, page
	 * count and text. A shorter reply fails on the array index.
	 */
	public final void parse(byte[] data) throws ChainedException {
		System.out.println("DATA: " + new String(data));
		String[] parts = StringUtil.split(new String(data), ';');
		code = Integer.parseInt(parts[0]);
		nextStep = Integer.parseInt(parts[1]);
		nextLabel = parts[2];
		// NULL in any letter case means no cancel label, and cancelLabel then keeps whatever value
		// it had before.
		if (!"NULL".equalsIgnoreCase(parts[3])) {
			cancelLabel = parts[3];
		}
		pageCount = Integer.parseInt(parts[4]);
		text = parts[5];
	}
}

package unnamed;

import com.alveren.midp.Alveren;

public final class CampaignPageRequest extends Task {
	private int step;
	public String message;
	public int price;
	public String optionalData;
	public int code;
	public int nextStep;
	public String resultUrl;
	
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
	
	public final void parse(byte[] data) throws ChainedException {
		System.out.println("DATA: " + new String(data));
		String[] optionalParts = StringUtil.split(new String(data), ';');
		code = Integer.parseInt(optionalParts[0]);
		nextStep = Integer.parseInt(optionalParts[1]);
		message = optionalParts[2];
		if (!"NULL".equalsIgnoreCase(optionalParts[3])) {
			optionalData = optionalParts[3];
		}
		price = Integer.parseInt(optionalParts[4]);
		resultUrl = optionalParts[5];
	}
}

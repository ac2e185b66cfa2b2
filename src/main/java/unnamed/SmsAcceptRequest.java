/*
 * Sends the user's answer to the SMS question as choice 1 or 0 along with the subscriber number.
 * Once a reply arrives, it stores the answer and the current time through RecordStoreManager.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class SmsAcceptRequest extends Task {

	private boolean accepted = false;

	public SmsAcceptRequest(boolean accepted) {
		super();
		this.accepted = accepted;
	}

	public final String fetch() throws Exception {

		String url = "http://" + Alveren.HOST + "/acceptSMS?"
				+ "choice=" + getChoiceCode() + "&"
				+ "phone=" + GlobalState.subscriberNumber;

		return url;
	}

	public final void parse(byte[] responseData) throws ChainedException {
		// The response body is ignored; any reply counts as success, and the time is saved in
		// milliseconds.
		RecordStoreManager.saveSmsAnswerTime(String.valueOf(System.currentTimeMillis()));
		RecordStoreManager.saveSmsAnswer(String.valueOf(accepted));
	}

	private int getChoiceCode() {
		if (accepted)
			return 1;
		else
			return 0;
	}

}

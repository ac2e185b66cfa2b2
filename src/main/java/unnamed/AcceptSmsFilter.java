/*
 * Checks whether an SMS consent answer is on record and recent enough, and shows SmsConsentScreen
 * when it is not. The stored answer and its time come from RecordStoreManager. When either is
 * missing, a remote AcceptSmsRequest is tried and its status is taken as the answer.
 */
package unnamed;

public final class AcceptSmsFilter extends RemoteCall
{
    public final void execute() throws Exception
    {
    	String lastAccepted = RecordStoreManager.loadSmsAnswerTime();
    	String lastRequest = RecordStoreManager.loadSmsAnswer();
    	long lastAcceptedTime = Long.MAX_VALUE;
    	// Timeout in milliseconds, compared below with the time elapsed since the stored answer.
    	long timeout = Long.parseLong("7776000000");
    	
    	// A null or non-numeric stored time leaves lastAcceptedTime at Long.MAX_VALUE, so now
    	// minus it is negative and the timeout branch never runs.
    	try
    	{
    		lastAcceptedTime = Long.parseLong(lastAccepted);
    	}
    	catch (NumberFormatException e)
    	{
    		;
    	}
    	
    	if (lastAccepted == null || lastAccepted.equals("null") ||
    			lastRequest == null || lastRequest.equals("null"))
    	{
    		AcceptSmsRequest request = new AcceptSmsRequest();
    		RemoteCaller rc = new RemoteCaller();
    		try
			{ 
    			rc.call(request);
				lastAccepted = request.status;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{    				
				// Runs even when the call throws, so lastAccepted always ends up as the request's
				// status, null or not.
				lastAccepted = request.status;
			}
    	}

    	
    	if (lastAccepted == null || lastAccepted.equals("null"))
    	{
    		finished = true;

    		SmsConsentScreen consentScreen = new SmsConsentScreen();
    		GlobalState.display.setCurrent(consentScreen);
    	}
    	long now = System.currentTimeMillis();
    	if (now - lastAcceptedTime > timeout)
    	{
    		RecordStoreManager.clearSmsAnswerTime();
    		SmsConsentScreen consentScreen = new SmsConsentScreen();
    		GlobalState.display.setCurrent(consentScreen);
    	}
    }

    public final String toString()
    {
        return "AcceptSMSFilter";
    }
}

/*
 * Fetches text from the server's unlimitedinfo endpoint for the current subscriber number. It
 * keeps the whole reply body, decoded with the platform default encoding, in the public info
 * field.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class UnlimitedInfoRequest extends Task
{
    public String info;
    
    @Override
    public final String fetch() throws Exception {
        final StringBuffer sb = new StringBuffer();
        sb.append("http://");
        sb.append(Alveren.HOST);
        sb.append("/unlimitedinfo?");
        sb.append("msisdn=");
        sb.append(GlobalState.subscriberNumber);
        return sb.toString();
    }
    
    @Override
    public final void parse(final byte[] bytes) throws ChainedException {
        this.info = new String(bytes);
    }
}

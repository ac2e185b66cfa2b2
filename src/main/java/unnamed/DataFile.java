/*
 * Task that fetches a file under /db/ on the host, tagged with the hex-encoded subscriber number,
 * and keeps the response bytes unparsed.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class DataFile extends Task
{
    public String path;

    public byte[] response;

    public DataFile(String path)
    {
        this.path = path;
    }

    public final String fetch() throws Exception
    {
        return "http://" + Alveren.HOST + "/db/" + this.path + "?customerid=" + HexEncoder.encodeHex(GlobalState.subscriberNumber);
    }

    public final void parse(byte[] bytes) throws ChainedException
    {
        this.response = bytes;
    }
}

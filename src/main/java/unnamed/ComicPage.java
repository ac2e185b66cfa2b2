package unnamed;

import com.alveren.midp.Alveren;

/**
 * One strip of a comic album, as a PNG. Past the album's last strip the answer is empty.
 */
public final class ComicPage extends Task {

    private ExtendedProduct comic;

    private int page;

    /** The image bytes of the strip. */
    public byte[] data;

    public ComicPage(ExtendedProduct comic, int page) {
        this.comic = comic;
        this.page = page;
    }

    /**
     * For comic id 12 and page 3 the query reads productid=12&page=3&customerid= followed by the
     * subscriber number in hex.
     */
    public final String fetch() throws Exception {
        StringBuffer b = new StringBuffer();
        b.append("http://").append(Alveren.HOST).append("/comics/getPage?productid=");
        b.append(comic.id);
        b.append("&page=").append(page);
        b.append("&customerid=").append(HexEncoder.encodeHex(GlobalState.subscriberNumber));
        return b.toString();
    }

    public final void parse(byte[] bytes) throws ChainedException {
        // Stored as received, an empty array included.
        data = bytes;
    }
}

/*
 * Resolves the user's msisdn through a chain of HTTP requests. fetch gives the URL of the host's
 * redirect endpoint; parse receives that response as two URLs separated by ';'. It loads the first
 * URL, pulls two go href links from its markup, may follow the second link's location header, and
 * then takes the body of the second URL as the msisdn. When simulation is on, both methods return
 * fixed values. A failure, or a result that is not a whole number, sets a fallback made of the
 * current time in milliseconds and a fixed suffix.
 */
package unnamed;

import com.alveren.midp.Alveren;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The data contains two URLs separated by ';' - the URL to fetch and the URL
 * to resolve for receiving the msisdn.
 */
public final class RedirectHandler extends Task {

    /** Contains the correct users msisdn. */
    public String msisdn;

    /** Returns the URL that redirects to IPX on the host. */
    public final String fetch() throws Exception {
        // In simulation mode a fixed URL is returned, and parse ignores the response.
        if (Alveren.SIMULATE_NUMBER) {
            return "http://www.aftonbladet.se";
        }

        StringBuffer b = new StringBuffer();
        b.append(new StringBuffer().append("http://").append(Alveren.HOST).append("/redirecttoipx?").toString());
        return b.toString();
    }

    /**
     * Fetch a url and return its contents as a String, or the value of the
     * given header field if a header is given.
     */
    private static String getUrlContent(String url, String header) throws Exception {
        HttpConnection connection = null;
        InputStream input = null;
        ByteArrayOutputStream out = null;

        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
            // A header request returns that header's value as soon as the connection is open,
            // without reading the body; for the location header this gives the redirect target as
            // a string.
            if (header != null) {
                return connection.getHeaderField(header);
            }
            GlobalState.reportErrorWithNumber(new StringBuffer().append("getUrlContent.header: ").append(header).toString());
            GlobalState.reportErrorWithNumber("getUrlContent.openStream");
            int read;
            connection.setRequestMethod("GET");
            input = connection.openInputStream();
            out = new ByteArrayOutputStream();
            // The body is read in 256-byte chunks until end of stream and turned into a string
            // with the platform's default encoding.
            byte[] buffer = new byte[256];
            read = 0;

            while ((read = input.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
            GlobalState.reportErrorWithNumber(new StringBuffer().append("getUrlContent.out: ").append(out.toString()).toString());

            if (header != null) {
                return header;
            }
            return out.toString();
        } catch (IOException e) {
            GlobalState.reportErrorWithNumber(new StringBuffer().append("getUrlContent.execption: ").append(e.getMessage()).toString());
            throw new ApplicationException(new StringBuffer().append("Problem fetching url: ").append(url).toString(), e);
        } finally {
            // Each close has its own try, so a null stream or a failed close does not skip the
            // others.
            try {
                input.close();
            } catch (Exception e) {
            }
            try {
                out.close();
            } catch (Exception e) {
            }
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
    }

    /** Assumble msisdn for ipx if not found use none number. */
    public final void parse(byte[] data) throws ChainedException {
        if (Alveren.SIMULATE_NUMBER) {
            msisdn = Alveren.SIMULATED_NUMBER;
            return;
        }

        String text = new String(data);
        System.out.println(new StringBuffer().append("assamble.data; ").append(text).toString());
        // urls[0] is the page to scan and urls[1] returns the number, so the data must contain a
        // ';'.
        String[] urls = StringUtil.split(text, ';');
        GlobalState.reportErrorWithNumber(new StringBuffer().append("assamble.setRedirectURL: ").append(urls[1]).toString());

        try {
            GlobalState.reportErrorWithNumber(new StringBuffer().append("assamble.getUrlContent: ").append(urls[0]).toString());
            String content = getUrlContent(urls[0], null);
            System.out.println(new StringBuffer().append("assamble.content: ").append(content).toString());
            String[] operatorUrls = new String[2];
            if (Alveren.SIMULATE_NUMBER) {
                msisdn = Alveren.SIMULATED_NUMBER;
            } else {
                parseUrls(operatorUrls, content);
                System.out.println(new StringBuffer().append("assamble.getURLS[0]: ").append(operatorUrls[0]).toString());
                System.out.println(new StringBuffer().append("assamble.getURLS[1]: ").append(operatorUrls[1]).toString());
                // The second link's redirect target is fetched only when that link contains the
                // fixed marker, and always before the number is requested.
                if (operatorUrls[1].indexOf("tre") != -1) {
                    // Follow the redirect location of this URL and fetch it.
                    String locationUrl = getUrlContent(operatorUrls[1], "location");
                    getUrlContent(locationUrl, null);
                }

                msisdn = getUrlContent(urls[1], null);
                System.out.println(new StringBuffer().append("assamble.msisdn: ").append(msisdn).toString());
            }

            try {
                // A non-numeric body, such as an error page, is replaced by the time-based
                // fallback.
                Long.parseLong(msisdn);
            } catch (NumberFormatException e) {
                msisdn = new StringBuffer().append(System.currentTimeMillis()).append("NOIPX").toString();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GlobalState.reportErrorWithNumber(e.getMessage());
            // Any other failure in the chain gives the same time-based fallback.
            msisdn = new StringBuffer().append(System.currentTimeMillis()).append("NOIPX").toString();
        }
    }

    /** Parses the two go href URLs out of the fetched content. */
    private static void parseUrls(String[] urls, String data) {
        // Skips the 9-character marker <go href= plus its opening quote, hence the +10, and takes
        // the text up to the next quote; the second search starts at that quote. For <go
        // href="a">..<go href="b"> the result is a and b, so the data must hold two such links.
        String temp = data.substring(data.indexOf("<go href=") + 10, data.length());
        int i = temp.indexOf("\"");
        urls[0] = temp.substring(0, i);
        String temp2 = temp.substring(i, temp.length());
        temp = temp2.substring(temp2.indexOf("<go href=") + 10, temp2.length());
        i = temp.indexOf("\"");
        urls[1] = temp.substring(0, i);
    }
}

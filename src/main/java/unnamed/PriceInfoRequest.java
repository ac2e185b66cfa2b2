/*
 * Asks the server for a product's price and discount. fetch builds the query URL from the
 * constructor arguments and the subscriber number held in GlobalState, and parse reads the
 * semicolon-separated reply into the public price and discount fields.
 */
package unnamed;

import com.alveren.midp.Alveren;

public final class PriceInfoRequest extends Task
{
    private int productId;
    private boolean wholeBook;
    private String discountCode;
    public int price;
    public int discount;
    
    public PriceInfoRequest(final int productId, final boolean wholeBook, final String discountCode) {
        this.productId = productId;
        this.wholeBook = wholeBook;
        this.discountCode = discountCode;
    }
    
    @Override
    public final String fetch() throws Exception {
        final StringBuffer sb = new StringBuffer();
        sb.append("http://" + Alveren.HOST + "/priceinfo/?");
        sb.append("prodid=" + this.productId);
        sb.append("&wholebook=");
        // Appends the text "true" or "false".
        sb.append(new Boolean(this.wholeBook));
        sb.append("&customerid=");
        sb.append(GlobalState.subscriberNumber);
        // With no discount code the parameter is left out of the query altogether.
        if (this.discountCode != null) {
            sb.append("&discountcode=");
            sb.append(this.discountCode);
        }
        return sb.toString();
    }
    
    @Override
    public final void parse(final byte[] bytes) throws ChainedException {
        try {
            // The first field is skipped: for a reply "x;120;15", price becomes 120 and discount
            // 15. A reply with fewer than three fields, or a non-numeric value, ends up in the
            // catch below.
            final String[] split = StringUtil.split(new String(bytes), ';');
            this.price = Integer.parseInt(split[1]);
            this.discount = Integer.parseInt(split[2]);
        }
        catch (Exception ex) {
            throw new ChainedException("Problem assambling price information", ex);
        }
    }
}

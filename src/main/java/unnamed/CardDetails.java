/*
 * Plain holder for payment card fields, all kept as strings.
 */
package unnamed;

public final class CardDetails
{
    public String number;

    public String holderName;

    public String cvc;

    public String type;

    public String month;

    public String year;
}

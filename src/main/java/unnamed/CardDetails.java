package unnamed;

public final class CardDetails
{
    public String name;

    public String description;

    public String author;

    public String imageUrl;

    public String language;

    public String code;
}

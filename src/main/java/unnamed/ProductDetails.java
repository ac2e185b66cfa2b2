package unnamed;

public final class ProductDetails {
    public String title;
    public ItemList price = new ItemList();
}

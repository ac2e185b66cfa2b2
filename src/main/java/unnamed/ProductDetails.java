/*
 * Holds a product title and its issues, an ItemList that starts empty.
 */
package unnamed;

public final class ProductDetails {
    public String title;
    public ItemList issues = new ItemList();
}

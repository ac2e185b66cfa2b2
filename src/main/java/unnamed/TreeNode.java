package unnamed;

/** A category of the catalogue: a leaf holds books, a parent holds sub-categories. */
public final class TreeNode {
    public String name;
    public int count;
    public ItemList items;
    public ItemList children;

    /**
     * Lists are created on the first add, so items and children stay null on a node that never got
     * one.
     */
    public final void addChild(TreeNode child) {
        if (children == null) {
            children = new ItemList();
        }
        children.add(child);
    }

    public final void addCount(int n) {
        count += n;
    }

    public final void addItem(Object item) {
        if (items == null) {
            items = new ItemList();
        }
        items.add(item);
    }
}

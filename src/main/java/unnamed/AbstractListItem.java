/*
 * Abstract base for list items that only forwards its label to BaseItem.
 */
package unnamed;

public abstract class AbstractListItem extends BaseItem {
  
  public AbstractListItem(final String label) {
    super(label);
  }
}

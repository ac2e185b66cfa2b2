package unnamed;

import javax.microedition.lcdui.Font;

public abstract class AbstractListItem extends BaseItem {
  
  static {
    Font.getDefaultFont();
  }
  
  public AbstractListItem(final String label) {
    super(label);
  }
}

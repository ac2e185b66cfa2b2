/*
 * A Product with two extra public counters, stripCount and panelCount.
 */
package unnamed;

import com.alveren.pojos.Product;

public final class ExtendedProduct extends Product {
	
	public int stripCount;
	public int panelCount;

}

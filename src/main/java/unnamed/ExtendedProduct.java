package unnamed;

import com.alveren.pojos.Product;

public final class ExtendedProduct extends Product {
	
	public int sampleCount;
	public int totalPages;

}

/*
 * Compares two listings by their int price and reverses the result for descending order.
 */
package comparators;

import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.SortField;

import java.util.Comparator;

/**
 * Orders listings by price, in the given sort order.
 */
public class PriceComparator implements Comparator<HomeAnnotation> {

    private final SortField.SortOrder sortOrder;

    public PriceComparator(SortField.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(HomeAnnotation a, HomeAnnotation b) {
        // Integer.compare returns -1, 0 or 1, so negation is exact. Equal prices give 0, which
        // leaves their relative order to the sort.
        int result = Integer.compare(a.getPrice(), b.getPrice());
        return (sortOrder == SortField.SortOrder.DESCENDING ? -result : result);
    }
}

/*
 * Compares two listings by their int square footage and reverses the result for descending order.
 */
package comparators;

import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.SortField;

import java.util.Comparator;

/**
 * Orders listings by square footage, in the given sort order.
 */
public class SqrFootageComparator implements Comparator<HomeAnnotation> {

    private final SortField.SortOrder sortOrder;

    public SqrFootageComparator(SortField.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(HomeAnnotation a, HomeAnnotation b) {
        // Integer.compare returns -1, 0 or 1, so negating it for descending order is exact, and
        // equal footage gives 0 in either order.
        int result = Integer.compare(a.getSqrFootage(), b.getSqrFootage());
        return (sortOrder == SortField.SortOrder.DESCENDING ? -result : result);
    }
}

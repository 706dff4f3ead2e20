/*
 * Compares two listings by their int MLS id and reverses the result for descending order.
 */
package comparators;

import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.SortField;

import java.util.Comparator;

/**
 * Orders listings by MLS id, in the given sort order.
 */
public class MlsIdComparator implements Comparator<HomeAnnotation> {

    private final SortField.SortOrder sortOrder;

    public MlsIdComparator(SortField.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(HomeAnnotation a, HomeAnnotation b) {
        // Integer.compare returns -1, 0 or 1, so negating it for descending order is exact, and
        // equal ids give 0 in either order.
        int result = Integer.compare(a.getMlsId(), b.getMlsId());
        return (sortOrder == SortField.SortOrder.DESCENDING ? -result : result);
    }
}

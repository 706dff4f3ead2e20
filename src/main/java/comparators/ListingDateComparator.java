/*
 * Compares two listings by their listing date and reverses the result for descending order.
 */
package comparators;

import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.SortField;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders listings by listing date, in the given sort order; listings without a date come last.
 */
public class ListingDateComparator implements Comparator<HomeAnnotation> {

    private final SortField.SortOrder sortOrder;

    public ListingDateComparator(SortField.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(HomeAnnotation a, HomeAnnotation b) {
        Date dateA = a.getListingDate();
        Date dateB = b.getListingDate();
        // Missing dates are settled before the sort order is applied, so they stay last in both
        // orders. A null dateA gives 1 (after b), a null dateB gives -1, and two nulls give 0.
        if (dateA == null || dateB == null)
            return (dateA == null ? (dateB == null ? 0 : 1) : -1);
        int result = dateA.compareTo(dateB);
        return (sortOrder == SortField.SortOrder.DESCENDING ? -result : result);
    }
}

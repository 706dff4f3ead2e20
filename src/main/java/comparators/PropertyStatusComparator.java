/*
 * Ranks each listing's status by its index in the given list and compares the ranks, so the list
 * alone sets the order.
 */
package comparators;

import com.aldevex.search.HomeAnnotation;

import java.util.Comparator;
import java.util.List;

/**
 * Orders listings by their status, in the order of the brand's status list
 * (mraPropertyStatusSortOrderList); statuses not in the list come last.
 */
public class PropertyStatusComparator implements Comparator<HomeAnnotation> {

    private final List<String> statusOrder;

    public PropertyStatusComparator(List<String> statusOrder) {
        this.statusOrder = statusOrder;
    }

    @Override
    public int compare(HomeAnnotation a, HomeAnnotation b) {
        return Integer.compare(rank(a.getPropertyStatus()), rank(b.getPropertyStatus()));
    }

    /**
     * Matching ignores case, and a null or unlisted status ranks size(), one past the last index.
     * With ["Active", "Pending"], "pending" ranks 1 and "Sold" ranks 2, so all unlisted statuses
     * tie after the listed ones.
     */
    private int rank(String status) {
        for (int i = 0; i < statusOrder.size(); i++) {
            if (statusOrder.get(i).equalsIgnoreCase(status))
                return i;
        }
        return statusOrder.size();
    }
}

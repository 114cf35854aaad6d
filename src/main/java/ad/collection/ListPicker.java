package ad.collection;

import java.util.List;

import ad.util.ThreadRandom;
import weight.ShowWeighted;

/**
 * Picks one element of a list at random, each ShowWeighted element with a chance in proportion to
 * its weight (getShowPer). Other elements and weights below 1 are never picked.
 */
public class ListPicker
{
    /**
     * Returns null when the list is null or empty or no element has a positive weight.
     */
    public static Object pick(List<?> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        int total = 0;
        for (Object item : items) {
            total += weightOf(item);
        }
        if (total <= 0) {
            return null;
        }
        int point = ThreadRandom.getThreadRandom().nextInt(total);
        for (Object item : items) {
            point -= weightOf(item);
            if (point < 0) {
                return item;
            }
        }
        return null;
    }

    private static int weightOf(Object item) {
        if (item instanceof ShowWeighted) {
            return Math.max(((ShowWeighted) item).getShowPer(), 0);
        }
        return 0;
    }
}

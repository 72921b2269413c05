package z3;

import java.util.List;

/**
 * The reflection filters of the JSON reader: e gives the filter that decides (the first one), or
 * null when there are none and reflection is allowed.
 */
public final class d_2 {
    public static Object e(List filters) {
        return filters == null || filters.isEmpty() ? null : filters.get(0);
    }
}

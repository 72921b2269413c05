/*
 * Does no real filtering. For any query it returns the host's whole items list, then redraws the
 * adapter if the list has entries, or marks its data invalidated if it is empty. The constructor
 * always sets kind 0, so only those branches run.
 */
package app.ui2;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filter;

import java.util.ArrayList;

public final class SuggestionFilter extends Filter {
    // 0: republishes the items of an SuggestionAdapter; 1: queries search suggestions for a cursor adapter
    public final int kind;
    public BaseAdapter adapter;

    public SuggestionFilter(SuggestionAdapter suggestAdapter) {
        kind = 0;
        adapter = suggestAdapter;
    }

    @Override
    public CharSequence convertResultToString(Object o) {
        switch (kind) {
            default:
                return super.convertResultToString(o);
        }
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence sequence) {
        switch (kind) {
            default: {
                Filter.FilterResults results = new Filter.FilterResults();
                // results.values refers to the host's live list, not a copy, and count is its size
                // at the moment of filtering.
                ArrayList items = ((SuggestionAdapter) adapter).host.items;
                results.values = items;
                results.count = items.size();
                return results;
            }
        }
    }

    @Override
    public final void publishResults(CharSequence sequence, Filter.FilterResults results) {
        switch (kind) {
            case 0: {
                int count = results.count;
                BaseAdapter suggestAdapter = (SuggestionAdapter) adapter;
                // A count of 0 calls notifyDataSetInvalidated instead of a normal refresh, so an
                // empty result is signalled as data no longer valid.
                if (count > 0) {
                    suggestAdapter.notifyDataSetChanged();
                } else {
                    suggestAdapter.notifyDataSetInvalidated();
                }
                return;
            }
        }
    }
}

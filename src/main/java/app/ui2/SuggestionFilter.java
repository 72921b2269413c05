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

    public SuggestionFilter() {
        kind = 1;
    }

    public SuggestionFilter(SuggestionAdapter suggestAdapter) {
        kind = 0;
        adapter = suggestAdapter;
    }

    @Override
    public CharSequence convertResultToString(Object o) {
        switch (kind) {
            case 1:
                Cursor cursor = (Cursor) o;
                return ((k.d3_2) adapter).c(cursor);
            default:
                return super.convertResultToString(o);
        }
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence sequence) {
        switch (kind) {
            case 0: {
                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList items = ((SuggestionAdapter) adapter).host.items;
                results.values = items;
                results.count = items.size();
                return results;
            }
            default: {
                k.d3_2 suggestions = (k.d3_2) adapter;
                String query;
                if (sequence == null) {
                    query = "";
                } else {
                    query = sequence.toString();
                }
                View searchView = suggestions.l;
                Cursor cursor;
                // Only query while the search view is actually shown
                if (searchView.getVisibility() == View.VISIBLE && searchView.getWindowVisibility() == View.VISIBLE) {
                    try {
                        cursor = suggestions.g(suggestions.m, query);
                        if (cursor != null) {
                            cursor.getCount();
                        }
                    } catch (RuntimeException e) {
                        Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                        cursor = null;
                    }
                } else {
                    cursor = null;
                }
                Filter.FilterResults results = new Filter.FilterResults();
                if (cursor != null) {
                    results.count = cursor.getCount();
                    results.values = cursor;
                } else {
                    results.count = 0;
                    results.values = null;
                }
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
                if (count > 0) {
                    suggestAdapter.notifyDataSetChanged();
                } else {
                    suggestAdapter.notifyDataSetInvalidated();
                }
                return;
            }
            default: {
                o0.b_2 cursorAdapter = (o0.b_2) adapter;
                Cursor current = cursorAdapter.d;
                Object values = results.values;
                if (values != null && values != current) {
                    Cursor cursor = (Cursor) values;
                    ((k.d3_2) cursorAdapter).b(cursor);
                }
                return;
            }
        }
    }
}

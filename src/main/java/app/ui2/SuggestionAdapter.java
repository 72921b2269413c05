/*
 * Adapter for the dropdown of an AutoCompleteTextViewEx, reading the host's items list live on
 * each call. Row clicks go to the host itself, which reads the row position from the view tag. The
 * filter is created on first request and reused.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dradevex.cims.AutoCompleteTextViewEx;
import com.dradevex.cims.R;

public final class SuggestionAdapter extends BaseAdapter implements Filterable {
    public final AutoCompleteTextViewEx host;
    public final LayoutInflater inflater;
    public SuggestionFilter filter;

    public SuggestionAdapter(final AutoCompleteTextViewEx view, final Context ctx) {
        host = view;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public final int getCount() {
        return host.items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns null and id 0 for every position, so row text has to come from host.items
        // directly.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        final AutoCompleteTextViewEx view = host;
        if (convertView == null) {
            // Inflated without a parent, and the click listener is attached only to new rows;
            // recycled rows keep it.
            convertView = inflater.inflate(R.layout.spinner_item, null);
            convertView.setOnClickListener(view);
        }
        // Set on every bind so that a recycled row reports its current position, not the one it
        // was created for.
        convertView.setTag(position);//选中的位置 onClick中获取
        ((TextView)convertView.findViewById(R.id.text1)).setText((CharSequence) view.items.get(position));//显示
        return convertView;
    }

    @Override
    public final Filter getFilter() {
        // The filter is created lazily and reused, so every caller shares one instance per
        // adapter.
        Filter fltr = filter;
        if (fltr == null) {
            fltr = new SuggestionFilter(this);
            filter = (SuggestionFilter)fltr;
        }
        return fltr;
    }
}

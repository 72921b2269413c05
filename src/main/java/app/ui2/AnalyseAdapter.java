/*
 * RecyclerView adapter that shows the analysis history list held by the activity, one row per
 * entry with its title and a delete icon. Row views and delete icons share one ClickDispatcher
 * created with code 5. Binding stores the row's AnalyseItem as the tag on both views, which is how
 * a click is mapped back to its item.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.dradevex.cims.ActivityAnalyse;
import com.dradevex.cims.R;

// 数据分析适配器
public final class AnalyseAdapter extends RecyclerView.Adapter 
{
    public final ActivityAnalyse activity;
    public final ClickDispatcher clickListener;

    public AnalyseAdapter(ActivityAnalyse activity)
    {
        this.clickListener = new ClickDispatcher(5, this);
        this.activity = activity;
    }

    @Override
    public int getItemCount()
    {
        return activity.historyItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
        View v = LayoutInflater.from(activity.rootActivity).inflate(R.layout.list_item_analyse, parent, false);
        ImageViewHolder holder = new ImageViewHolder(v);
        holder.title = v.findViewById(R.id.date);
        holder.icon = v.findViewById(R.id.btnDelete);
        v.setOnClickListener(this.clickListener);
        holder.icon.setOnClickListener(this.clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) 
    {
        // historyItems must hold AnalyseItem objects; the cast fails otherwise.
        final AnalyseItem item = (AnalyseItem) activity.historyItems.get(position);
        ImageViewHolder holder = (ImageViewHolder)vh;
        holder.title.setText(item.title);
        holder.icon.setTag(item);
        vh.itemView.setTag(item);
    }
}

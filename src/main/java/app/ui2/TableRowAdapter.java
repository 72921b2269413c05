/*
 * RecyclerView adapter that draws the rows of a TableView host in one of two modes fixed at
 * construction. Mode 0 builds one label cell per row filled from rowKeys; any other mode builds
 * one TextView per column filled from cellRows. Row count, column layouts, widths, selection and
 * the click and long-click listeners all come from host. Both modes stripe rows alternately and
 * mark host.selectedRow as selected. In list mode, binding a row near the end while rowCount is
 * below scrollPos calls host.listener.onShow to ask for more rows.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.dradevex.cims.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格行适配器
 */
public final class TableRowAdapter extends RecyclerView.Adapter {

    /**
     * 适配器类型
     */
    public final int viewType;

    /**
     * 宿主
     */
    public final TableView host;

    /**
     * 数据表适配器
     * @param host 宿主
     * @param type 0 - 典型表单，其它 - 标准列表
     */
    public TableRowAdapter(TableView host, int type) {
        // This field, not RecyclerView's viewType argument, drives both onCreateViewHolder and
        // onBindViewHolder, so the holder class always matches the cast done in binding.
        this.viewType = type;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // The count is read from host each time, so host must update rowCount before notifying the
        // adapter.
        return host.rowCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (this.viewType) {
        case 0:
            return createForm(parent);
        default:
            return createList(parent);
        }
    }

    /**
     * 生成典型表单
     */
    SimpleHolder createForm(ViewGroup parent) {
        TableView host = this.host;
        LinearLayout tr = (LinearLayout) host.inflater.inflate(R.layout.table_row, parent, false);
        // lockGravity is the layout resource inflated for the label cell.
        TextView tv = (TextView) host.inflater.inflate(host.lockGravity, null);
        tr.addView(tv);
        {
            // A negative lockWidth hides the label column; any other value becomes the
            // LayoutParams width in pixels.
            if (host.lockWidth < 0) {
                tv.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
                layoutParams.width = host.lockWidth;
                tv.setLayoutParams(layoutParams);
            }
            tv.setBackgroundResource(R.drawable.bg_line_right_);
        }
        SimpleHolder holder = new SimpleHolder(tr);
        holder.label = (TextView) tr.getChildAt(0);
        // Click and long-click go to host's refreshTask and layoutTask; the row index they need is
        // the tag set in loadForm.
        tr.setOnClickListener(host.refreshTask);
        tr.setOnLongClickListener(host.layoutTask);
        return holder;
    }

    /**
     * 生成标准列表
     */
    ItemListHolder createList(ViewGroup parent) {
        TableView host = this.host;
        LinearLayout tr = (LinearLayout) host.inflater.inflate(R.layout.table_row, parent, false);
        /* 创建字段列 */
        for (int i = 0; i < host.columnCount; i++) {
            // Each column's cell layout comes from columnGravities at the same index as its width
            // in columnWidths.
            TextView tv = (TextView) host.inflater.inflate((Integer) host.columnGravities.get(i), null);
            // The tag keeps the inflated text colours and background so loadList can restore them
            // when a recycled view shows an unchecked cell.
            tv.setTag(new Object[]{tv.getTextColors(), tv.getBackground()});
            tr.addView(tv);
            {
                int width = (Integer) host.columnWidths.get(i);
                // A negative column width hides that column, but the view stays in items so column
                // indexes still line up.
                if (width < 0) {
                    tv.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
                    layoutParams.width = width;
                    tv.setLayoutParams(layoutParams);
                }
            }
        }
        ItemListHolder holder = new ItemListHolder(tr);
        // items holds the cells in column order, matching the order of entries in each cellRows
        // row.
        holder.items = new ArrayList<>();
        for (int i = 0; i < host.columnCount; i++) {
            holder.items.add((TextView) tr.getChildAt(i));
        }
        tr.setOnClickListener(host.refreshTask);
        tr.setOnLongClickListener(host.layoutTask);
        return holder;
    }

    /**
     *
     * @param vh 项目视图持有者
     * @param index 行索引
     * @see #onCreateViewHolder
     */
    @Override
    public void onBindViewHolder(ViewHolder vh, int index) {
        switch (viewType) {
        case 0:
            loadForm((SimpleHolder) vh, index);
            break;
        default:
            loadList((ItemListHolder) vh, index);
        }
    }

    /**
     * 结构表装载行数据
     * @param vh 项目视图持有者
     * @param i 行序号
     */
    void loadForm(SimpleHolder vh, int i) {
        TableView host = this.host;
        // The label text is the rowKeys entry at the same index.
        vh.label.setText((CharSequence) host.rowKeys.get(i));
        boolean selected = host.selectedRow == i;
        View itemView = vh.itemView;
        itemView.setSelected(selected);
        // The tag carries the row index for refreshTask and layoutTask.
        itemView.setTag(i);

        // Even rows use bg_row and odd rows bg_row_striped; the background is set after
        // setSelected on every bind.
        if (i % 2 == 0) {
            itemView.setBackgroundResource(R.drawable.bg_row);
        } else {
            itemView.setBackgroundResource(R.drawable.bg_row_striped);
        }
    }

    /**
     * 列表装载行数据
     * @param vh 项目视图持有者
     * @param i 行序号
     */
    void loadList(ItemListHolder vh, int i) {
        final TableView host = this.host;
        // A null row skips cell binding, but striping, selection and the load-more check still
        // run.
        List<UnitInfo> row = (List<UnitInfo>) host.cellRows.get(i);
        if (row != null) {
            for (int j = 0; j < host.columnCount; j++) {
                TextView tv = (TextView) vh.items.get(j);
                // Each row must hold at least columnCount cells.
                UnitInfo cell = row.get(j);
                tv.setText(cell.text);
                // Checked cells take their own colour and background, unchecked cells get the
                // column defaults back; index holds the text
                // colour and count holds the background resource, with 0 meaning none.
                if (cell.checked) {
                    tv.setTextColor(cell.index);
                    if (cell.count != 0) {
                        tv.setBackgroundResource(cell.count);
                    }
                } else {
                    // Restoring the defaults matters because RecyclerView reuses views, and a cell
                    // may still carry the colours of an earlier checked cell.
                    Object[] defaults = (Object[]) tv.getTag();
                    tv.setTextColor((ColorStateList) defaults[0]);
                    tv.setBackground((Drawable) defaults[1]);
                }
            }
        }
        boolean selected = host.selectedRow == i;
        View itemView = vh.itemView;
        itemView.setSelected(selected);
        itemView.setTag(i);

        if (i % 2 == 0) {
            itemView.setBackgroundResource(R.drawable.bg_row);
        } else {
            itemView.setBackgroundResource(R.drawable.bg_row_striped);
        }

        // 尚有未加载的行且接近末尾时加载更多
        if (host.rowCount < host.scrollPos && i > host.rowCount - 3) {
            // Example: with rowCount 20 and scrollPos 50, binding row 18 or 19 satisfies i > 17
            // and calls onShow, so it can be called more than once per page.
            host.listener.onShow();
        }
    }

}

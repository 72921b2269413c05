/*
 * Shows a tree of FamilyNode items as a flat ListView. flattenVisible walks the node list
 * depth-first and collects every node whose parent is absent or expanded, descending only into
 * expanded nodes. toggleNode flips one node's expanded flag, rebuilds visibleNodes from the roots
 * and refreshes the list. When the constructor is given an empty list, it starts an asynchronous
 * load through loadChildren. getView indents each row by its node's code and highlights rows whose
 * id is in selectedIds.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevex.cims.CitySelector;
import com.dradevex.cims.R;

import java.util.ArrayList;

import util.StringUtils;

public final class CityTreeAdapter extends BaseAdapter {

    public final CitySelector selector;

    public int indentPx = 0; // 缩进偏移
    public int paddingPx = 0; // 内边距

    public final ArrayList visibleNodes = new ArrayList(); // 可见节点列表
    public final ArrayList selectedIds;
    public final ArrayList nodes;

    public final LayoutInflater inflater;

    /**
     * Padding and indent are converted once from 3dp and 22dp to pixels, so getView can do plain
     * integer arithmetic on them.
     */
    public CityTreeAdapter(CitySelector selector, ListView listView, Context context, ArrayList nodes) {
        this.selectedIds = new ArrayList();
        this.selector = selector;
        this.inflater = LayoutInflater.from(context);
        this.paddingPx = AppUtils.dpToPx(context, 3.0F);
        this.indentPx = AppUtils.dpToPx(context, 22.0F);
        this.nodes = nodes;
        this.visibleNodes.clear();
        this.flattenVisible(nodes);
        listView.setOnItemClickListener(new widget.ItemClickDispatcher(4, this));
        // With an empty list the adapter shows no rows at first; a load is requested for code 0
        // with readonly 0, no parent and level 0, and the InsetsHolder passed to it receives the
        // result.
        if (nodes.size() == 0) {
            this.loadChildren(nodes, 0, 0, (FamilyNode)null, 0);
        }

    }

    /**
     * The index is a position in visibleNodes, the same position the ListView reports. A node
     * without children is not toggled, but the list is still refreshed.
     */
    public final void toggleNode(int index) {
        final ArrayList visibleNodes = this.visibleNodes;

        FamilyNode node = (FamilyNode)visibleNodes.get(index);

        if (node != null && node.children.size() != 0) {
            node.setExpanded(!node.expanded);
            // The list must be cleared first because flattenVisible only appends; without it every
            // toggle would duplicate the rows.
            visibleNodes.clear();
            this.flattenVisible(this.nodes);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Appends in pre-order. Example: root A is expanded with children B and C, and B is collapsed
     * with child D; the result is A, B, C, because D's parent B is not expanded and B is never
     * descended into.
     */
    public final void flattenVisible(ArrayList list) {
        for (Object o : list) {
            FamilyNode node = (FamilyNode) o;
            if (node.parent == null || node.parent != null && node.parent.expanded) {
                this.visibleNodes.add(node);
            }
            if (node.expanded) {
                this.flattenVisible(node.children);
            }
        }
    }


    /**
     * The request parameter is built by StringUtils.appendParam from the code and "p=". The
     * readonly flag, parent, target list and level travel with the callback so the loaded nodes
     * can be attached where they belong.
     */
    public final void loadChildren(ArrayList list, int code, int readonly, FamilyNode parent, int level) {
        new AreaLoadTask(StringUtils.appendParam(code, "p="),
                new InsetsHolder(this, readonly, parent, list, level)).execute();
    }

    public int getCount() {
        return this.visibleNodes.size();
    }

    public Object getItem(int position) {
        return this.visibleNodes.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FamilyNode node = (FamilyNode)this.visibleNodes.get(position);
        View view = convertView;
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.list_item_tree, parent, false);
        }

        // Root nodes get no extra indent. Any other node is indented by its code times indentPx;
        // for example, code 2 gives a left padding of 3dp plus 44dp, converted to pixels.
        int i2 = node.parent == null ? 0 : node.code;

        view.setPadding(this.paddingPx + i2 * this.indentPx, this.paddingPx, this.paddingPx, this.paddingPx);
        final ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        final TextView areaNameTextView = (TextView) view.findViewById(R.id.text1);

        // The caret is hidden only for a childless node at level 0; a childless node at a deeper
        // level still shows the right-pointing caret.
        if (node.children.size() == 0 && node.level == 0) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setImageResource(node.expanded ? R.drawable.ic_caret_down_fill : R.drawable.ic_caret_right_fill);
            imageView.setVisibility(View.VISIBLE);
        }
        areaNameTextView.setText(node.name);
        TextView areaCodeTextView = (TextView) view.findViewById(R.id.type);
        areaCodeTextView.setText(String.format("%d", node.id));
        final int areaId = node.id;
        // The int id is autoboxed, so contains matches Integer entries in selectedIds.
        if (this.selectedIds.contains(areaId)) {
            view.setBackgroundResource(R.drawable.bg_row_striped);
        } else {
            view.setBackgroundResource(R.drawable.bg_row);

        }
        view.setTag(position);
        return view;
    }
}

/*
 * Shows a JSON hierarchy as an expandable tree in a ListView. The constructor builds FamilyNode
 * trees with buildTree, filtered by AppUtils.loginType and keywordMap, then flattens them into
 * visibleItems, the only list getView reads. addNode inserts a node and rebuilds visibleItems
 * before notifying. Any change to expanded flags needs the same clear-and-flatten step to show up.
 * Item clicks go to a ListItemClickListener created with 1 and this adapter.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevex.cims.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TreeAdapter
        extends BaseAdapter {
    /**
     * Top-level nodes; replaced by an empty list if the JSON fails to parse.
     */
    public ArrayList rootItems;
    
    /**
     * Display order: each node, followed by its children while it is expanded.
     */
    public final ArrayList visibleItems = new ArrayList();
    
    public final LayoutInflater inflater;
    public final String[] buildingTypes;
    /**
     * Row left padding is indentWidth times depth plus paddingPx, from 22 dp and 3 dp converted to
     * pixels.
     */
    public int indentWidth = 0;
    public int paddingPx = 0;
    
    // 选中项id列表
    public final ArrayList selectedIds = new ArrayList();
    public SelectionListener listener;

    public TreeAdapter(ListView listView, Context context, JSONArray arr) {
        inflater = LayoutInflater.from(context);
        // 获取房屋类型
        Resources res = context.getResources();
        buildingTypes = res.getStringArray(R.array.buildingTypes);
        
        this.paddingPx = AppUtils.dpToPx(context, 3.0F);
        this.indentWidth = AppUtils.dpToPx(context, 22.0F);
        
        try {
            // Starts at level 0 with no parent and a null match list. When loginType is 1, the
            // root branch assigns the match list before any child reads it.
            rootItems = buildTree(arr, 0, null, null);

            // flatten only appends, so the list is cleared first.
            visibleItems.clear();
            flatten(rootItems);
            
        } catch (JSONException e) {
            e.printStackTrace();
            rootItems = new ArrayList();
        }
        
        listView.setOnItemClickListener(new ListItemClickListener(1, this));
    }
    /**
     * Filtering depends on loginType. At 0 every node is kept. At 1 a root is kept only if its
     * name equals names[0] of some keywordMap entry, and a deeper node only if a matched array has
     * its name at that depth. At any other value nothing is kept.
     */
    public static ArrayList buildTree(JSONArray jsonArray, int level, FamilyNode parent, ArrayList matchList) throws JSONException {
        ArrayList nodeList = new ArrayList();
        
        if (jsonArray == null) return nodeList;
        
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            String name = json.getString("n");
            // With loginType 1 at level 0, every keywordMap array whose first name equals the root
            // name is collected, e.g. {"East","B1"} and {"East","B2"} both match root "East".
            boolean visible = (AppUtils.loginType == 0);
            
            // 增加匹配过滤
            if (AppUtils.loginType == 1) {
                if (level == 0) {
                    ArrayList found = null;
                    // 获取匹配列表
                    for (Map.Entry mp : (Set<Map.Entry>) AppUtils.keywordMap.entrySet()) {
                        String[] names = (String[]) mp.getValue();
                        // 获取区域名称
                        String codeName = names[0];
                        if (codeName.equals(name)) {
                            visible = true;
                            if (found == null) {
                                found = new ArrayList();
                            }
                            found.add(names);
                        }
                    }
                    // matchList is reset for each root, so a subtree is filtered only against its
                    // own root's arrays; a root with no match is not kept, so its children are
                    // never visited.
                    matchList = found;
                } else {
                    visible = false;
                    // 获取匹配列表
                    for (int k = matchList.size() - 1; k >= 0; k--) {
                        String[] names = (String[]) matchList.get(k);
                        if (level < names.length) {
                            if (names[level].equals(name)) {
                                visible = true;
                            }
                        } else {
                            visible = true;
                        }
                    }
                }
            }
            
            if (visible) {
                FamilyNode node = new FamilyNode(json.getInt("id"), json.getInt("t"), name, level);
                node.parent = parent;
                node.data = json;
                nodeList.add(node);
                
                // 子节点
                if (json.has("sub")) {
                    JSONArray sub = json.getJSONArray("sub");
                    node.children = buildTree(sub, level + 1, node, matchList);
                }
            }
        }
        
        return nodeList;
    }
    
    // 删除节点
    public static boolean removeNode(ArrayList arr, FamilyNode node) {
        // Removes from this list first, otherwise searches each child list depth-first and stops
        // at the first removal; visibleItems is not rebuilt here.
        boolean isDelete = false;
        if (arr.remove(node)) {
            isDelete = true;
        } else {
            for (int i = 0, len = arr.size(); i < len; i++) {
                FamilyNode item = (FamilyNode)arr.get(i);

                if (removeNode(item.children, node)) {
                    isDelete = true;
                    break;
                }
            }
        }
        return isDelete;
    }
    
    // 添加节点
    public final void addNode(FamilyNode node, int id, String name, int type, JSONObject json) {
        if (node != null) {
            // The new child's depth is 1 under a root parent, otherwise the parent's code plus 1.
            int lev = node.parent == null ? 0 : node.code;
            FamilyNode item = new FamilyNode(id, type, name, lev + 1);
            item.parent = node;
            item.data = json;
            node.children.add(item);
        } else {
            FamilyNode item = new FamilyNode(id, type, name, 0);
            item.parent = null;
            item.data = json;
            rootItems.add(item);
        }
        
        visibleItems.clear();
        flatten(rootItems);
        this.notifyDataSetChanged();
    }
    
    // 显示可见节点
    public final void flatten(ArrayList arr) {
        for (int i = 0, len = arr.size(); i < len; i++) {
            FamilyNode node = (FamilyNode) arr.get(i);
            // A node is listed when it is a root or its parent is expanded, and recursion enters
            // only expanded nodes, e.g. expanded A with collapsed child B lists A and B but none
            // of B's children.
            if (node.parent == null || node.parent.expanded) {
                visibleItems.add(node);
            }
            if (node.expanded) flatten(node.children);
        }
    }

    @Override
    public final int getCount() {
        return visibleItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return visibleItems.get(position);
    }
    
    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they shift whenever rows expand or collapse.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FamilyNode node = (FamilyNode) visibleItems.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_tree, parent, false);
        }
        
        // 缩进（如果有父节点就缩进）
        int indentation = 0;
        // Roots get no indent; others indent by code, e.g. code 2 with indentWidth 66 and
        // paddingPx 9 gives 141 px.
        if (node.parent != null) indentation = node.code;
        convertView.setPadding(indentWidth * indentation + paddingPx, paddingPx, paddingPx, paddingPx);

        ImageView logo = (ImageView) convertView.findViewById(R.id.icon);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.text1);
        // INVISIBLE keeps the icon's space on leaf rows, so names stay aligned with rows that show
        // a caret.
        if (node.children.size() == 0) {
            logo.setVisibility(View.INVISIBLE);
        } else {
            logo.setImageResource(node.expanded ? R.drawable.ic_caret_down_fill : R.drawable.ic_caret_right_fill);
            logo.setVisibility(View.VISIBLE);
        }

        // 名称
        nameTextView.setText(node.name);
        
        // 别名
        TextView aliasTextView = (TextView) convertView.findViewById(R.id.text2);
        if (aliasTextView != null) {
            if (AppUtils.serverConfig.showAlias) {
                // Alias is looked up by node name, with an empty string when none exists.
                CharSequence aliasName = (CharSequence) AppUtils.aliasMap.getOrDefault(node.name, "");
                aliasTextView.setText(aliasName);
            } else {
                aliasTextView.setText("");
            }
        }
        
        // 类型
        TextView typeTextView = (TextView) convertView.findViewById(R.id.type);
        // The type label is chosen by depth from buildingTypes; nodes deeper than the array show
        // no label.
        if (node.level < buildingTypes.length) {
            typeTextView.setText(buildingTypes[node.level]);
        } else {
            typeTextView.setText("");
        }
        
        // 选中背景
        convertView.setBackgroundResource(selectedIds.contains(node.id) ? R.drawable.bg_row_striped : R.drawable.bg_row);

        // The position tag lets click handling map the view back to visibleItems.
        convertView.setTag(position);
        return convertView;
    }
}

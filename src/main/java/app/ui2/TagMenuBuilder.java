/*
 * Builds the rows of the tag popup menu for an ActivityResidenter. setupMenu fills the top level:
 * an optional "used tags" group, then groups and addable tags from AppUtils.menus "tags". onDetach
 * clears the container and fills it from the "sub" array of the residenter's extraInfo. There,
 * entries marked "x" become removal rows and the others become add rows. Every row carries its
 * JSON object as the view tag, with "ndx" set, and sends clicks to res.tagMenuCallback. Tags
 * already used or with a non-zero "f" are never offered for adding.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TagMenuBuilder implements LayoutCallback {
    public final ColorStateList warnTint;
    public final ColorStateList okTint;
    public final ActivityResidenter residenter;

    public TagMenuBuilder(ActivityResidenter res) {
        residenter = res;
        // Both colours are fully opaque ARGB: an orange tint for removal icons and a green tint
        // for add icons.
        warnTint = ColorStateList.valueOf(Color.parseColor("#FFff5500"));
        okTint = ColorStateList.valueOf(Color.parseColor("#FF00cc00"));
    }

    /**
     * Rebuilds the container from the "sub" list of the residenter's extraInfo. Entries marked "x" become
     * removal rows. Other entries appear only when the tag is not already used and "f" is absent
     * or 0.
     */
    @Override
    public final void onDetach(final LinearLayout container) {
        final ActivityResidenter res = residenter;
        final LayoutInflater inflater = LayoutInflater.from(res.rootActivity);
        // Cleared before anything is read, so a JSONException, such as a missing "sub", leaves the
        // container empty or holding only the rows built so far.
        container.removeAllViews();
        try {
            // --- 现有自定义标签支持移除 ---
            final JSONArray subMenu = res.extraInfo.getJSONArray("sub");
            final int size = subMenu.length();
            for (int i = 0; i < size; i++) {
                final JSONObject child = subMenu.getJSONObject(i);
                // Here "ndx" is the index in the "sub" array and is written even for entries that
                // end up skipped, unlike setupMenu, where it counts only the rows shown.
                child.put("ndx", i);
                // A missing "f" counts as 0, meaning the tag may be offered.
                final int al = child.has("f") ? child.getInt("f") : 0;
                // An entry without "t" throws and ends the whole loop, so later entries are not
                // shown.
                final String tag = child.getString("t");
                final View v = inflater.inflate(R.layout.pop_menu_item, null);
                // Removal rows appear whatever "f" is and whether or not the tag is in use.
                if (child.has("x")) {// 移除
                    ((ImageView)v.findViewById(R.id.icon)).setImageResource(R.drawable.ic_x_circle);
                    ((ImageView)v.findViewById(R.id.icon)).setImageTintList(warnTint);
                    ((TextView)v.findViewById(R.id.text)).setText(tag);
                    v.setTag(child);
                    v.setOnClickListener(res.tagMenuCallback);
                    container.addView(v);
                } else if (!res.tags.contains(tag) && (al == 0)) {// 与已用标签不重复
                    ((ImageView)v.findViewById(R.id.icon)).setImageResource(R.drawable.ic_plus_circle);
                    ((ImageView)v.findViewById(R.id.icon)).setImageTintList(okTint);
                    ((TextView)v.findViewById(R.id.text)).setText(tag);
                    v.setTag(child);
                    v.setOnClickListener(res.tagMenuCallback);
                    container.addView(v);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds an optional "used tags" group at position 0, then the entries from AppUtils.menus
     * "tags". The container is not cleared first.
     */
    @Override
    public final void setupMenu(final LinearLayout container) {
        final ActivityResidenter res = residenter;
        final LayoutInflater inflater = LayoutInflater.from(res);
        final ArrayList<String> atags = res.tags;
        int idx = 0;
        View v;
        // --- 如果已经添加了标签，在【新增标签】前面，展示【已用标签】；已用标签只能移除
        if (!res.tags.isEmpty()) {
            final JSONArray items = new JSONArray();
            idx = 1;// 【已用标签】占第一个位置
            try {
                for (int i = 0; i < atags.size(); ++i) {
                    final String tag = atags.get(i);
                    final JSONObject js = new JSONObject();
                    js.put("x", 1);// 只能移除
                    js.put("t", tag);
                    items.put(js);
                }
                final JSONObject jg = new JSONObject();
                jg.put("ndx", 0);
                jg.put("g", "已用标签");
                jg.put("sub", items);// 放入
                v = inflater.inflate(R.layout.pop_menu_sub, null);
                ((ImageView)v.findViewById(R.id.icon)).setImageTintList(warnTint);
                ((TextView)v.findViewById(R.id.text)).setText("已用标签");
                v.setTag(jg);
                v.setOnClickListener(res.tagMenuCallback);
                container.addView(v);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // Without a "tags" menu only the used-tags group, if any, is added.
        if (AppUtils.menus.containsKey("tags")) {
            try {
                // --- 然后依次展示【新增标签】
                final JSONArray jtags = (JSONArray) AppUtils.menus.get("tags");// 新增标签
                for (int i = 0; i < jtags.length(); ++i) {
                    JSONObject child = jtags.getJSONObject(i);
                    // "ndx" is written into the shared AppUtils.menus objects before the filter below,
                    // so it persists between calls. idx grows only when a row is added, so a shown
                    // row's "ndx" is its position in the container. Example: tags ["A"], entries
                    // [group G, tag A, tag B] gives used 0, G 1, A skipped (left at 2), B 2.
                    child.put("ndx", idx);
                    // Group entries are always shown; tag use and "f" are not checked for them.
                    if (child.has("sub")) {
                        v = inflater.inflate(R.layout.pop_menu_sub, null);
                        final String tag = child.getString("g");
                        ((TextView) v.findViewById(R.id.text)).setText(tag);
                        v.setTag(child);
                        v.setOnClickListener(res.tagMenuCallback);
                        container.addView(v);
                        ++idx;
                    } else {
                        final String tag = child.getString("t");
                        final int al = child.has("f") ? child.getInt("f") : 0;
                        // Tags are compared by exact string equality with res.tags.
                        if (!res.tags.contains(tag) && (al == 0)) {// 与已用标签不重复
                            v = inflater.inflate(R.layout.pop_menu_item, null);
                            ((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.ic_plus_circle);
                            ((ImageView) v.findViewById(R.id.icon)).setImageTintList(okTint);
                            ((TextView) v.findViewById(R.id.text)).setText(tag);
                            v.setTag(child);
                            v.setOnClickListener(res.tagMenuCallback);
                            container.addView(v);
                            ++idx;
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}

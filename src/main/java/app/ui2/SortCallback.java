/*
 * Builds the contents of a pop-up menu. For the sort menus of list screens it tags, wires and
 * highlights the header rows already in the layout; for the member screen it rebuilds rows of tags
 * to add or remove. The constructor chosen fixes mode, and mode decides which owner cast every
 * later step uses. setupMenu must run before onClick, because onClick compares against
 * selectedHeader, which fillSortHeaders sets.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevex.cims.ActivityBlocks;
import com.dradevex.cims.ActivityCrops;
import com.dradevex.cims.ActivityFamily;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityLands;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityPersonal;
import com.dradevex.cims.ActivityShops;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the sort pop-up of a list screen, or the add/remove tag pop-up of the member screen
 * (modes 6 and 7). In the sort pop-up every header row carries its sort field as the view tag;
 * where the screen keeps its own list of sort fields, that list sets the tags in order. The
 * header of the current sort field starts selected and is kept in selectedHeader.
 */
public final class SortCallback extends MemberTagAction implements LayoutCallback, View.OnClickListener {
    /**
     * These mode numbers share one int space with the sort screens, which take 0 to 5, 8 and 9.
     */
    public static final int MODE_TAG_ADD = 6, MODE_TAG_REMOVE = 7;

    public final int mode;
    /**
     * The header view currently shown as selected, or null until a header matching the sort field
     * is found or clicked.
     */
    public Object selectedHeader;

    public SortCallback(ActivityPersonal activity) {
        super(activity);
        mode = 0;
    }

    public SortCallback(ActivityFamily activity) {
        super(activity);
        mode = 1;
    }

    public SortCallback(ActivityCrops activity) {
        super(activity);
        mode = 2;
    }

    public SortCallback(ActivityLands activity) {
        super(activity);
        mode = 3;
    }

    public SortCallback(ActivityShops activity) {
        super(activity);
        mode = 4;
    }

    public SortCallback(ActivityHouses activity) {
        super(activity);
        mode = 5;
    }

    public SortCallback(ActivityBlocks activity) {
        super(activity);
        mode = 8;
    }

    public SortCallback(ActivityLeases activity) {
        super(activity);
        mode = 9;
    }

    /** mode 6 lists the family tags that can be added, mode 7 the tags the family has. */
    public SortCallback(ActivityMember activity, int mode) {
        super(activity);
        this.mode = mode;
    }

    @Override
    public void setupMenu(LinearLayout menuLayout) {
        switch (mode) {
            case MODE_TAG_ADD:
            case MODE_TAG_REMOVE:
                fillTags(menuLayout);
                return;
            default:
                fillSortHeaders(menuLayout);
        }
    }

    private void fillSortHeaders(LinearLayout menuLayout) {
        // Stays null for the screens whose headers keep the sort field tags set in the layout
        // itself.
        String[] fields = null;
        String current;
        View.OnClickListener listener;
        switch (mode) {
            case 0:
                fields = ((ActivityPersonal) owner).sortFields;
                current = ((ActivityPersonal) owner).sortField;
                // Personal, lands, shops and leases clicks go to ClickListener kinds of their own;
                // the other screens use this object's onClick.
                listener = new ClickListener(19, this);
                break;
            case 1:
                fields = ((ActivityFamily) owner).sortFields;
                current = ((ActivityFamily) owner).sortField;
                listener = this;
                break;
            case 2:
                current = ((ActivityCrops) owner).sortField;
                listener = this;
                break;
            case 3:
                current = ((ActivityLands) owner).sortField;
                listener = new ClickListener(1, this);
                break;
            case 4:
                current = ((ActivityShops) owner).sortField;
                listener = new ClickListener(24, this);
                break;
            case 5:
                fields = ((ActivityHouses) owner).sortFieldOptions;
                current = ((ActivityHouses) owner).sortField;
                listener = this;
                break;
            case 8:
                current = ((ActivityBlocks) owner).sortField;
                listener = this;
                break;
            default:
                fields = ((ActivityLeases) owner).sortFields;
                current = ((ActivityLeases) owner).sortField;
                listener = new ClickListener(3, this);
                break;
        }
        int count = menuLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View header = menuLayout.getChildAt(i);
            // Tags are set by position, field i going to child i, and children past the end of the
            // list keep their layout tag; for example, three fields over five children retag only
            // the first three.
            if (fields != null && i < fields.length) {
                header.setTag(fields[i]);
            }
            // Children without a String tag get no listener and are never highlighted.
            if (!(header.getTag() instanceof String)) {
                continue;
            }
            header.setOnClickListener(listener);
            // A header is highlighted when its tag equals the current field; if none matches,
            // selectedHeader keeps its earlier value, which is null at first.
            boolean selected = header.getTag().equals(current);
            header.setSelected(selected);
            if (selected) {
                selectedHeader = header;
            }
        }
    }

    /**
     * Sort header click of the screens that have no ClickListener kind of their own: a second
     * click on the selected header flips the order, another header sorts ascending by its field.
     */
    @Override
    public void onClick(View clickedView) {
        String field = (String) clickedView.getTag();
        // The previous header is cleared only when another one is clicked, so clicking the
        // selected one leaves it highlighted.
        if (selectedHeader != null && selectedHeader != clickedView) {
            ((View) selectedHeader).setSelected(false);
        }
        // This must be worked out before selectedHeader is reassigned on the next line, or every
        // click would look like a repeat.
        boolean same = selectedHeader == clickedView;
        selectedHeader = clickedView;
        clickedView.setSelected(true);
        switch (mode) {
            case 1: {
                ActivityFamily activity = (ActivityFamily) owner;
                activity.sortMenu.dismiss();
                // A repeat click flips the order, while any other header starts ascending: with
                // descending false, a second click on the same header sets it true, a third sets
                // it false, and switching to another header gives false.
                activity.sortDescending = same && !activity.sortDescending;
                activity.sortField = field;
                activity.search();
                break;
            }
            case 2: {
                ActivityCrops activity = (ActivityCrops) owner;
                activity.sortMenu.dismiss();
                activity.sortDescending = same && !activity.sortDescending;
                activity.sortField = field;
                activity.search();
                break;
            }
            case 5: {
                ActivityHouses activity = (ActivityHouses) owner;
                activity.sortMenu.dismiss();
                activity.sortDescending = same && !activity.sortDescending;
                activity.sortField = field;
                activity.search();
                break;
            }
            case 8: {
                ActivityBlocks activity = (ActivityBlocks) owner;
                activity.sortMenu.dismiss();
                activity.sortDescending = same && !activity.sortDescending;
                activity.sortField = field;
                // The blocks screen reloads its list instead of calling search.
                activity.reloadList();
                break;
            }
            // In any other mode a click here only moves the highlight.
            default:
                break;
        }
    }

    /**
     * Tag rows of the member screen, each carrying {"t": tag} as its view tag. Adding offers the
     * family tags ("f" set) of AppUtils.menus "tags" the family does not have yet; removing
     * offers the family's own tags.
     */
    private void fillTags(LinearLayout container) {
        ActivityMember member = (ActivityMember) owner;
        LayoutInflater inflater = LayoutInflater.from(member);
        // Kind 14 serves adding and kind 16 removing, chosen once for all rows.
        ClickListener listener = new ClickListener(mode == MODE_TAG_ADD ? 14 : 16, this);
        // Cleared first so reopening the pop-up rebuilds the rows instead of appending to the
        // previous set.
        container.removeAllViews();
        try {
            if (mode == MODE_TAG_REMOVE) {
                ColorStateList warnTint = ColorStateList.valueOf(Color.parseColor("#FFff5500"));
                for (String tag : member.tags) {
                    // Each of the family's tags is wrapped as {t: tag}, so removal rows have the
                    // same shape as the menu entries used for adding.
                    JSONObject entry = new JSONObject();
                    entry.put("t", tag);
                    addTagRow(inflater, container, entry, R.drawable.ic_x_circle, warnTint, listener);
                }
                return;
            }
            // With no tags menu loaded there is nothing to offer, and the pop-up stays empty.
            if (!AppUtils.menus.containsKey("tags")) {
                return;
            }
            ColorStateList okTint = ColorStateList.valueOf(Color.parseColor("#FF00cc00"));
            JSONArray groups = (JSONArray) AppUtils.menus.get("tags");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject child = groups.getJSONObject(i);
                JSONArray entries;
                // A group with a sub array contributes its children, and a group without one is
                // itself a single entry; for example, a plain {t: A, f: 1} is offered on its own.
                if (child.has("sub")) {
                    entries = child.getJSONArray("sub");
                } else {
                    entries = new JSONArray().put(child);
                }
                for (int j = 0; j < entries.length(); j++) {
                    JSONObject entry = entries.getJSONObject(j);
                    String tag = entry.getString("t");
                    // Only entries with a nonzero f count as family tags, and ones already in
                    // member.tags are skipped.
                    boolean familyTag = entry.has("f") && entry.getInt("f") != 0;
                    if (familyTag && !member.tags.contains(tag)) {
                        addTagRow(inflater, container, entry, R.drawable.ic_plus_circle, okTint, listener);
                    }
                }
            }
        } catch (JSONException ex) {
            // A malformed entry, such as one without t, stops the fill, and rows already added
            // stay in the pop-up.
            ex.printStackTrace();
        }
    }

    private static void addTagRow(LayoutInflater inflater, LinearLayout container, JSONObject entry,
            int icon, ColorStateList tint, ClickListener listener) throws JSONException {
        // Inflated without a parent, so the row is attached only by addView below.
        View row = inflater.inflate(R.layout.pop_menu_item, null);
        ImageView iconView = row.findViewById(R.id.icon);
        iconView.setImageResource(icon);
        iconView.setImageTintList(tint);
        ((TextView) row.findViewById(R.id.text)).setText(entry.getString("t"));
        // The whole entry object becomes the row's tag, not just its text.
        row.setTag(entry);
        row.setOnClickListener(listener);
        container.addView(row);
    }
}

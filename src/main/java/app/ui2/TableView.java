/*
 * Draws a JSON-backed table as a header strip plus two vertical RecyclerViews: one gets the
 * adapter for the locked key column and the other the adapter for every column, with
 * ScrollSyncListener instances on both lists and a ScrollListener on the header strip. Setup runs
 * in order: bindViews and bindLockViews look up the views, setupTable (or setListener) wires the
 * listener, animators and scroll listeners, and setHeaders builds the headers, picks the lock
 * column and attaches the adapters; setRows or appendRows then fill data. Each row is stored three
 * ways at the same index: the raw JSON object in rows, its sortKey value in rowKeys, and
 * precomputed UnitInfo cells in cellRows. Every change to them is followed by notifications to
 * both adapters. Sort icons send clicks to onClick, which tracks the sorted column and direction
 * and hands the listener a new order clause.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevex.cims.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TableView implements View.OnClickListener{
    /**
     * When false, setHeaders removes the lock column's header from the scrolling strip and drops
     * its entry from every column list, so it no longer counts among the body columns.
     */
    public boolean lockEnabled = true;
    public Activity activity;
    public LayoutInflater inflater;
    public HorizontalScrollView headerScroll;
    public LinearLayout headerLayout;
    public RecyclerView bodyList;
    public View lockColumn;
    public LinearLayout lockHeaderLayout;
    public RecyclerView lockList;
    public ScrollSyncListener bodyScrollListener;
    public ScrollSyncListener lockScrollListener;
    /**
     * Per-column settings indexed by column. setHeaders keeps the caller's lists themselves, so
     * removing the lock column here also changes the caller's lists. A negative width hides the
     * column.
     */
    public ArrayList columnWidths;
    public ArrayList columnTitles;
    public ArrayList columnKeys;
    public ArrayList columnGravities;
    public ArrayList columnSortable;
    /**
     * Optional; when non-null, a true entry makes the listener fill that column's cell through
     * setItemText, and the built-in "active" and "cid" rules are skipped for every column.
     */
    public ArrayList columnCustom;
    public int columnCount;
    /**
     * Total width of the visible columns before the lock column, e.g. widths 120 and 80 ahead of
     * it give 200; hidden columns add nothing.
     */
    public int scrollOffset = 0;
    public int lockWidth = 0;
    /**
     * Index of the first visible column whose key equals sortKey, or -1 when there is none; set in
     * setHeaders.
     */
    public int lockIndex = 0;
    public int lockGravity = 0;
    /**
     * Number of rows held; it equals rows.length() after appendRows and removeRow.
     */
    public int rowCount = 0;
    public int scrollPos;
    public boolean ready = true;
    public ViewCallback listener;
    public String filter = "";
    public ValueAnimator animIn;
    public ValueAnimator animOut;
    public boolean scrolling = false;
    public boolean pendingUpdate = false;
    public int dragCount = 0;
    /**
     * setHeaders sends message 0 to this handler before building headers.
     */
    public final Handler handler = new Handler(new LockColumnHandler(5, this));

    /**
     * Key that chooses the lock column in setHeaders, and whose value in each row is copied into
     * rowKeys.
     */
    public String sortKey = "";
    /**
     * Direction chosen by the last sort-icon click; a newly clicked column starts with false.
     */
    public boolean sortDescending = false;
    /**
     * Sort icon of the currently sorted column in the scrolling header; null until the first sort
     * click.
     */
    public ImageView sortIcon;
    public final ActionClickListener refreshTask = new ActionClickListener(13, this);

    public final UnitLongClickListener layoutTask = new UnitLongClickListener(this);

    /**
     * -1 means no row is selected.
     */
    public int selectedRow = -1;
    /**
     * rows, rowKeys and cellRows are parallel: index i in each belongs to the same row.
     */
    public JSONArray rows = new JSONArray();

    public final TableRowAdapter bodyAdapter = new TableRowAdapter(this, 0);
    public final ArrayList rowKeys = new ArrayList<>();
    public final ArrayList cellRows = new ArrayList<>();

    public final TableRowAdapter lockAdapter = new TableRowAdapter(this, 1);

    public final void bindViews(Activity activity) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        headerScroll = this.activity.findViewById(R.id.hsv);
        headerLayout = this.activity.findViewById(R.id.header);
        bodyList = this.activity.findViewById(R.id.list);
    }
    public final void bindLockViews(Activity activity, boolean locked) {
        lockColumn = activity.findViewById(R.id.lockCol);
        lockHeaderLayout = activity.findViewById(R.id.lockHeader);
        lockList = activity.findViewById(R.id.lockBody);
        lockEnabled = locked;
    }

    /**
     * Appends each JSON row to rows, builds one UnitInfo per column for cellRows and records its
     * sortKey value in rowKeys, then notifies both adapters and returns the new total; pos is kept
     * as scrollPos.
     */
    public final int appendRows(JSONArray rows, int pos) throws JSONException {
        int count = bodyList.getChildCount();
        // Default colour for every cell; the "active" rule puts -1 there for inactive rows.
        final int defaultColor = activity.getResources().getColor(R.color.text, null);

        JSONObject row;
        ArrayList cellRow;
        UnitInfo cell;
        String key;
        String value;
        int rowCount = rows.length();
        for (int i = 0; i < rowCount; ++i) {
            row = rows.getJSONObject(i);
            this.rows.put(row);
            cellRow = new ArrayList();
            for (int j = 0; j < columnCount; ++j) {
                key = (String) columnKeys.get(j);
                // Each cell starts empty, unchecked, with count 0 and the default colour; the
                // rules below overwrite only what applies.
                cell = new UnitInfo();
                cell.text = "";
                cell.checked = false;
                cell.count = 0;
                cell.index = defaultColor;

                if (row.has(key)) {
                    // With a custom-column list, only custom columns go through the listener; all
                    // others, including "active" and "cid", take the raw string.
                    if (columnCustom != null) {
                        if ((Boolean) columnCustom.get(j)) {
                            listener.setItemText(row, key, cell);
                        } else {
                            cell.text = row.getString(key);
                        }
                    } else if (key.equals("active")) {
                        cell.checked = true;
                        if (row.getInt("active") == 0) {
                            cell.text = value = row.getString("status");
                            cell.index = -1;
                            if (value.equals(AppUtils.serverConfig.deathStatus)) {
                                cell.count = R.drawable.bg_active_death;
                            } else {
                                cell.count = R.drawable.bg_active_out;
                            }
                        } else {
                            cell.count = R.drawable.bg_line_left;
                        }
                    } else if (key.equals("cid")) {
                        cell.text = AppUtils.communityName(row.getInt(key));
                    } else {
                        cell.text = row.getString(key);
                    }
                } else if (columnCustom != null && (Boolean) columnCustom.get(j)) {
                    listener.setItemText(row, key, cell);
                }
                cellRow.add(cell);
            }
            cellRows.add(cellRow);
            if (row.has(sortKey)) {
                rowKeys.add(row.getString(sortKey));
            } else {
                // Rows without the sort key get an empty entry, so rowKeys stays the same length
                // as rows.
                rowKeys.add("");
            }
        }

        // count becomes the old total while the local rowCount is the number of new rows; e.g. 20
        // held and 10 added notifies positions 20 to 29 as inserted and returns 30.
        count = this.rowCount;
        this.rowCount = this.rows.length();
        scrollPos = pos;
        TableRowAdapter bodyAdapter = this.bodyAdapter;
        TableRowAdapter lockAdapter = this.lockAdapter;
        if (count > 0) {
            lockAdapter.notifyItemRangeInserted(count, rowCount);
            bodyAdapter.notifyItemRangeInserted(count, rowCount);
        } else {
            lockAdapter.notifyDataSetChanged();
            bodyAdapter.notifyDataSetChanged();
            lockAdapter.notifyItemRangeInserted(0, rowCount);
            bodyAdapter.notifyItemRangeInserted(0, rowCount);
        }
        return this.rowCount;
    }
    /**
     * Stores the column configuration and adds one header per column to headerLayout: a header
     * with a sort icon when sortables is non-null, plain text otherwise. It then builds the lock
     * column's header in lockHeaderLayout and attaches the adapters. bindViews and bindLockViews
     * must run first, because the inflater and all these views come from them.
     */
    public final void setHeaders(int count,
                            String origKey,
                            ArrayList keys,
                            ArrayList titles,
                            ArrayList widths,
                            ArrayList gravities,
                            ArrayList sortables,
                            ArrayList customs) {
        sortKey = origKey;
        columnKeys = keys;
        columnTitles = titles;
        columnWidths = widths;
        columnGravities = gravities;
        columnSortable = sortables;
        columnCustom = customs;
        columnCount = count;
        int width;
        ViewGroup.LayoutParams params;
        lockIndex = -1;
        scrollOffset = 0;

        handler.sendEmptyMessage(0);
        for (int j = 0; j < count; ++j) {
            if (columnSortable != null) {
                // Every column's header is added, hidden ones included (set GONE), so headerLayout
                // child j matches column j unless the lock header is removed.
                View header = inflater.inflate(R.layout.table_header, null);
                TextView title = header.findViewById(R.id.text);
                title.setText((CharSequence) columnTitles.get(j));
                headerLayout.addView(header);

                width = (Integer) columnWidths.get(j);
                if (width < 0) {
                    header.setVisibility(View.GONE);
                } else {
                    // Only columns before the lock column add to scrollOffset; once lockIndex is
                    // set, this branch is skipped.
                    if (lockIndex < 0) {
                        if (((String) columnKeys.get(j)).equals(sortKey)) {
                            lockIndex = j;
                            if (!lockEnabled) {
                                // With the lock off, the lock column's header leaves the strip,
                                // and continue skips its width and sort-icon setup.
                                headerLayout.removeView(header);
                                continue;
                            }
                        } else {
                            scrollOffset += width;
                        }
                    }

                    params = header.getLayoutParams();
                    params.width = width;
                    header.setLayoutParams(params);
                }
                ImageView imageView = header.findViewById(R.id.sort);
                if ((Boolean) columnSortable.get(j)) {
                    imageView.setVisibility(View.VISIBLE);
                    // The tag holds the original column index j, which onClick maps back to a
                    // header and a key.
                    imageView.setTag(j);
                    imageView.setOnClickListener(this);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            } else {
                TextView view = (TextView) inflater.inflate(R.layout.table_header_text, null);
                view.setText((CharSequence) columnTitles.get(j));
                headerLayout.addView(view);

                width = (Integer) columnWidths.get(j);
                if (width < 0) {
                    view.setVisibility(View.GONE);
                } else {
                    if (lockIndex < 0) {
                        if (((String) columnKeys.get(j)).equals(sortKey)) {
                            lockIndex = j;
                            if (!lockEnabled) {
                                headerLayout.removeView(view);
                                continue;
                            }
                        } else {
                            scrollOffset += width;
                        }
                    }

                    params = view.getLayoutParams();
                    params.width = width;
                    view.setLayoutParams(params);
                }
            }
        }

        // The lock header is built from the lock column's title and width, whether or not the lock
        // is enabled.
        if (lockIndex >= 0) {
            if (columnSortable != null) {
                View header = inflater.inflate(R.layout.table_lock_header, null);
                TextView title = header.findViewById(R.id.text);
                title.setText((CharSequence) columnTitles.get(lockIndex));
                lockHeaderLayout.addView(header);

                lockWidth = (Integer) columnWidths.get(lockIndex);
                if (lockWidth < 0) {
                    header.setVisibility(View.GONE);
                } else {
                    params = header.getLayoutParams();
                    params.width = lockWidth;
                    header.setLayoutParams(params);
                }
                ImageView imageView = header.findViewById(R.id.sort);
                if ((Boolean) columnSortable.get(lockIndex)) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(lockIndex);
                    imageView.setOnClickListener(this);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            } else {
                TextView view = (TextView) inflater.inflate(R.layout.table_header_text, null);
                view.setText((CharSequence) columnTitles.get(lockIndex));
                view.setBackgroundResource(R.drawable.bg_line_right_);
                lockHeaderLayout.addView(view);

                lockWidth = (Integer) columnWidths.get(lockIndex);
                if (lockWidth < 0) {
                    view.setVisibility(View.GONE);
                } else {
                    params = view.getLayoutParams();
                    params.width = lockWidth;
                    view.setLayoutParams(params);
                }
            }

            // The gravity is read before the list entries may be removed below.
            lockGravity = (Integer) columnGravities.get(lockIndex);
            if (!lockEnabled) {
                // Drops the lock column from every list, e.g. 6 columns with lockIndex 1 leave 5,
                // and every key after it moves down one index, which onClick allows for.
                columnKeys.remove(lockIndex);
                columnTitles.remove(lockIndex);
                columnWidths.remove(lockIndex);
                columnGravities.remove(lockIndex);
                if (columnSortable != null) {
                    columnSortable.remove(lockIndex);
                }
                if (columnCustom != null) {
                    columnCustom.remove(lockIndex);
                }
                columnCount--;
            }
        }

        // The names are crossed: bodyAdapter (type 0) draws the one locked key column and
        // lockAdapter (type 1) draws all columns, so each list gets the other's namesake.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        lockList.setLayoutManager(layoutManager);
        lockList.setAdapter(bodyAdapter);

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        bodyList.setLayoutManager(layoutManager);
        bodyList.setAdapter(lockAdapter);
    }
    /**
     * Moves the highlight and redraws the old and new rows in both lists; selecting the current
     * row does nothing.
     */
    public final void selectRow(int row) {
        int oldRow = selectedRow;
        if (oldRow != row) {
            selectedRow = row;
            TableRowAdapter bodyAdapter = this.bodyAdapter;
            TableRowAdapter lockAdapter = this.lockAdapter;
            // -1 means nothing was selected, so there is no old row to redraw.
            if (oldRow > -1) {
                lockAdapter.notifyItemChanged(oldRow);
                bodyAdapter.notifyItemChanged(oldRow);
            }
            lockAdapter.notifyItemChanged(row);
            bodyAdapter.notifyItemChanged(row);
        }
    }
    /**
     * Removes the listeners setupTable added: the animators' update listeners and the two stored
     * scroll listeners. Each step is skipped when its animator or list was never set.
     */
    public final void release() {
        if (animIn != null) {
            animIn.removeAllUpdateListeners();
        }
        if (animOut != null) {
            animOut.removeAllUpdateListeners();
        }
        // detach the scroll sync listeners from both lists
        if (bodyList != null) {
            bodyList.removeOnScrollListener(bodyScrollListener);
        }
        if (lockList != null) {
            lockList.removeOnScrollListener(lockScrollListener);
        }
    }
    public final void setListener(ViewCallback viewTask) {
        setupTable(viewTask, "");
    }
    /**
     * Stores the listener and the filter passed to buildOrderClause on sort clicks, creates the
     * two animators and attaches the scroll listeners. headerScroll and both lists are used here,
     * so bindViews and bindLockViews must run first.
     */
    public final void setupTable(ViewCallback viewTask, String filter) {
        listener = viewTask;
        this.filter = filter;

        LockColumnAnimator animListener = new LockColumnAnimator(2, this);
        // animIn runs from -1 to 0 and animOut from 0 to -1, each over 1 ms with a linear
        // interpolator and the same LockColumnAnimator.
        animIn = ValueAnimator.ofFloat(-1.0f, 0.0f);
        animIn.addUpdateListener(animListener);
        animIn.setInterpolator(new LinearInterpolator());
        animIn.setDuration(1);
        animIn.setTarget(this);

        animOut = ValueAnimator.ofFloat(0.0f, -1.0f);
        animOut.addUpdateListener(animListener);
        animOut.setInterpolator(new LinearInterpolator());
        animOut.setDuration(1);
        animOut.setTarget(this);

        headerScroll.setOnScrollChangeListener(new ScrollListener(this));
        // The listeners are kept in fields so that release can remove these same instances.
        bodyScrollListener = new ScrollSyncListener(0, this);
        lockScrollListener = new ScrollSyncListener(1, this);
        bodyList.addOnScrollListener(bodyScrollListener);
        lockList.addOnScrollListener(lockScrollListener);

        bodyList.setItemViewCacheSize(50);
        bodyList.setDrawingCacheEnabled(true);
        bodyList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        bodyList.setHasFixedSize(true);
        lockList.setDrawingCacheEnabled(true);
        lockList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        lockList.setHasFixedSize(true);
    }
    /**
     * Empties rows, rowKeys and cellRows and notifies both adapters; selectedRow is left
     * unchanged.
     */
    public final void clearRows() {
        rows = new JSONArray();
        // The old count is read before zeroing, so the removal covers every row shown, e.g. 30
        // removes positions 0 to 29.
        int count = rowCount;
        rowCount = 0;
        scrollPos = 0;
        rowKeys.clear();
        cellRows.clear();
        lockAdapter.notifyItemRangeRemoved(0, count);
        bodyAdapter.notifyItemRangeRemoved(0, count);
    }
    /** Replaces the rows: clearRows, then appendRows. */
    public final int setRows(JSONArray rows, int pos) throws JSONException {
        clearRows();
        return appendRows(rows, pos);
    }
    /**
     * Removes the same index from all three parallel lists; an out-of-range index changes nothing
     * and returns the current count.
     */
    public final int removeRow(int row) {
        if (row >= 0 && row < rows.length()) {
            rows.remove(row);
            rowKeys.remove(row);
            cellRows.remove(row);
            lockAdapter.notifyItemRangeRemoved(row, 1);
            bodyAdapter.notifyItemRangeRemoved(row, 1);
            rowCount = rows.length();
        }
        return rowCount;
    }
    /**
     * Resets only the selection, count and scroll position; rows, rowKeys and cellRows keep their
     * contents and no adapter is notified.
     */
    public final void reset() {
        selectedRow = -1;
        rowCount = 0;
        scrollPos = 0;
    }
    /**
     * Recomputes an existing row's cells in place, using the same rules as appendRows. Cells are
     * not reset first, so a field set earlier keeps its value unless this pass overwrites it; an
     * "active" cell that turns active gets its empty text and text colour back.
     */
    public final void refreshRow(int row) throws JSONException {
        // row must be an existing index, because cellRows.get throws otherwise.
        ArrayList cells = (ArrayList) cellRows.get(row);
        String key;
        UnitInfo cell;
        JSONObject rowData = rows.getJSONObject(row);
        // rowKeys is refreshed too, since the row's sortKey value may have changed.
        if (rowData.has(sortKey)) {
            rowKeys.set(row, rowData.getString(sortKey));
        } else {
            rowKeys.set(row, "");
        }
        for (int col = 0; col < columnCount; ++col) {
            key = (String) columnKeys.get(col);
            cell = (UnitInfo) cells.get(col);
            if (rowData.has(key)) {
                if (columnCustom != null) {
                    if ((Boolean) columnCustom.get(col)) {
                        listener.setItemText(rowData, key, cell);
                    } else {
                        cell.text = rowData.getString(key);
                    }
                } else if (key.equals("active")) {
                    cell.checked = true;
                    if (rowData.getInt("active") == 0) {
                        cell.text = rowData.getString("status");
                        cell.index = -1;
                        if (cell.text.equals(AppUtils.serverConfig.deathStatus)) {
                            cell.count = R.drawable.bg_active_death;
                        } else {
                            cell.count = R.drawable.bg_active_out;
                        }
                    } else {
                        cell.text = "";
                        cell.index = activity.getResources().getColor(R.color.text, null);
                        cell.count = R.drawable.bg_line_left;
                    }
                } else if (key.equals("cid")) {
                    cell.text = AppUtils.communityName(rowData.getInt(key));
                } else {
                    cell.text = rowData.getString(key);
                }
            } else if (columnCustom != null && (Boolean) columnCustom.get(col)) {
                listener.setItemText(rowData, key, cell);
            }
        }
    }
    /**
     * A JSON error is only printed, and the row is still redrawn in both lists with whatever its
     * cells now hold.
     */
    public final void updateRow(int row) {
        try {
            refreshRow(row);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lockAdapter.notifyItemChanged(row);
        bodyAdapter.notifyItemChanged(row);
    }
    /**
     * Stores rowData at that index, recomputes its cells and redraws it. Unlike updateRow, a JSON
     * error skips the redraw. The index must already exist in cellRows.
     */
    public final void replaceRow(int row, JSONObject rowData) {
        try {
            rows.put(row, rowData);
            refreshRow(row);
            lockAdapter.notifyItemChanged(row);
            bodyAdapter.notifyItemChanged(row);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onClick(View v) {
        // Repeated clicks on the same id are dropped by isDuplicateClick.
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        // Only sort-icon clicks are handled.
        if (id == R.id.sort) {
            int col = (Integer) ((ImageView) v).getTag();
            // With the lock off, the lock column's header and list entries were removed, so the
            // columns after it sit one index lower.
            if (!lockEnabled && lockIndex >= 0 && col > lockIndex) {
                col--;
            }
            View layout = headerLayout.getChildAt(col);
            ImageView image = layout.findViewById(R.id.sort);
            // A different column's icon greys the previous one, darkens the new one and resets the
            // direction; clicking the same icon again flips the direction.
            if (sortIcon != image) {
                if (sortIcon != null) {
                    sortIcon.setColorFilter(Color.parseColor("#bbbbbb"));
                }
                sortIcon = image;
                sortDescending = false;
                sortIcon.setColorFilter(Color.parseColor("#000000"));
            } else {
                sortDescending = !sortDescending;
            }
            // Descending shows ic_sort_up_alt, ascending ic_sort_down_alt.
            sortIcon.setImageResource(sortDescending?R.drawable.ic_sort_up_alt:R.drawable.ic_sort_down_alt);

            int cellRes;
            String key = (String) columnKeys.get(col);
            // The lock header's sort view is updated only when a lock header was built, which
            // happens while columnSortable was non-null.
            View lockHeader = lockHeaderLayout.getChildAt(0);
            if (lockHeader != null) {
                image = lockHeader.findViewById(R.id.sort);
                // The lock header's icon is darkened with the same direction when the sorted
                // column is the lock column, and greyed otherwise.
                if (key.equals(sortKey)) {
                    image.setColorFilter(Color.parseColor("#000000"));
                    cellRes = sortDescending?R.drawable.ic_sort_up_alt:R.drawable.ic_sort_down_alt;
                    image.setImageResource(cellRes);
                } else {
                    image.setColorFilter(Color.parseColor("#bbbbbb"));
                }
            }
            // The listener receives an order clause built from the column key, the stored filter
            // and the direction.
            listener.onQueryChanged(AppUtils.buildOrderClause(key, filter, sortDescending));
        }
    }
}

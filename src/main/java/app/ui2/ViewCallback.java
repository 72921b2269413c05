/*
 * Optional hooks for list views. Each hook has a no-op default, so an implementer overrides only
 * the ones it needs.
 */
package app.ui2;

import android.view.View;

import org.json.JSONObject;

public interface ViewCallback {
    default void onShow(){}
    default boolean onItemLongClick(View v, int position, JSONObject obj){ return false; }

    /**
     * By default, stores the text on the cell unchanged.
     */
    default void setItemText(JSONObject obj, String text, UnitInfo cell){ cell.text = text; }

    default void onRowAction(int actionId, JSONObject o){}
    default void onQueryChanged(String text){}
}

/*
 * Item click listener that switches on mode. Only mode 4, which casts owner to CityTreeAdapter,
 * acts on a click; every other mode ignores it.
 */
package widget;

import android.view.View;
import android.widget.AdapterView;

import app.ui2.CityTreeAdapter;
import app.ui2.FamilyNode;

/**
 * Item click listener of a list; mode picks the owner. Mode 4, the area tree of CitySelector: a
 * tapped area becomes the selection and its full name goes into the dialog's text field; an area
 * whose sub-areas are not loaded yet (level 1) loads them and then opens, any other area with
 * sub-areas opens or closes.
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object owner;

    public ItemClickDispatcher(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 4: {
                CityTreeAdapter adapter = (CityTreeAdapter) owner;
                // position indexes visibleNodes, the rows now shown, so it is right only while
                // that list matches what the ListView displays.
                FamilyNode node = (FamilyNode) adapter.visibleNodes.get(position);
                // Clearing before adding keeps exactly one selected id.
                adapter.selectedIds.clear();
                adapter.selectedIds.add(node.id);
                // The dialog's text field may be absent, and then only the selection changes.
                if (adapter.selector.searchInput != null) {
                    adapter.selector.searchInput.setText(node.getPath(false));
                }
                // A level-1 node loads its children, passing its own row position and node.code +
                // 1. Any other node only toggles open or closed at its row.
                if (node.level == 1) {
                    adapter.loadChildren(node.children, node.id, position, node, node.code + 1);
                } else {
                    adapter.toggleNode(position);
                }
                break;
            }
            default:
                break;
        }
    }
}

package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import com.dradevex.cims.ActivityLogin;
import com.dradevex.cims.ActivityMeshor;
import com.dradevex.cims.R;

import java.util.ArrayList;

/**
 * Mode 0 toggles a permission bit in a UserEditDialog, mode 2 picks a saved server of the login
 * screen, mode 3 a member of the mesher screen's staff pop-up. Any other mode treats target as a
 * TreeAdapter.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int    mode;
    public final Object target;
    public ListItemClickListener(int mode, Object target) {
        this.mode   = mode;
        this.target = target;
    }
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
        default:
            final TreeAdapter adapter = (TreeAdapter) target;
            // 提取选中的 ID 路径
            ArrayList selectedIds = adapter.selectedIds;
            selectedIds.clear();
            // 逐级向上收集父节点 ID
            ArrayList visibleItems = adapter.visibleItems;
            FamilyNode selectedNode = (FamilyNode) visibleItems.get(position);
            if (selectedNode != null) {
                selectedIds.add(selectedNode.id);
                FamilyNode parentNode = selectedNode.parent;
                while (parentNode != null) {
                    selectedIds.add(parentNode.id);
                    parentNode = parentNode.parent;
                }
            }
            FamilyNode node = (FamilyNode) visibleItems.get(position);
            // Only nodes with children expand or collapse. The visible list is then rebuilt from
            // the roots.
            if (node != null && node.children.size() != 0) {
                node.setExpanded(!node.expanded);
                visibleItems.clear();
                adapter.flatten(adapter.rootItems);
            }
            // 高亮当前选中项
            adapter.notifyDataSetChanged();
            view.setSelected(true);
            // 回调
            if (adapter.listener != null) {
                // Read again from the rebuilt list at the same position.
                FamilyNode selectedNodeCallback = (FamilyNode) visibleItems.get(position);
                adapter.listener.onSelect(selectedNodeCallback);
            }
            break;
        case 2: {
            // The login screen's saved servers (each with its scheme), then the add row: a picked
            // server is connected to; the add row's dialog gives a new one, which joins the list.
            ActivityLogin login = (ActivityLogin) target;
            login.serverPopup.dismiss();
            if (position < login.savedServers.size()) login.applyServerUrl(login.savedServers.get(position));
            else new DialogController(login, null, value -> {
                login.savedServers.add(value);
                login.serverAdapter.notifyDataSetChanged();
                login.applyServerUrl(value);
            });
            break;
        }
        case 3: {
            // The staff pop-up of the mesher screen: the picked member is confirmed before being
            // bound to the selected mesher.
            ActivityMeshor meshor = (ActivityMeshor) target;
            meshor.popup.dismiss();
            meshor.item = ((ArrayList<Member>) meshor.menuAdapter.items).get(position);
            AppUtils.showDualButtonMixed(meshor, R.string.confirm_title,
                    "确定将“" + meshor.item.memberName + "”设为网格员吗？",
                    R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
                    new ClickListener(17, new MeshorHolder(meshor)));
            break;
        }
        case 0:
            UserEditDialog dlg = (UserEditDialog) target;
            if (view.isEnabled()) {
                // The tag is this item's bit mask. Example: power 6 (0110) with mask 2 gives 4,
                // and with mask 8 gives 14. Disabled items are ignored.
                long m = (Long) view.getTag();
                long v = dlg.power;
                if ((v & m) != 0) {
                    dlg.power = (v & (~m));
                } else {
                    dlg.power = (v | m);
                }
                dlg.powerAdapter.notifyDataSetChanged();
            }
            break;
        }
    }
}

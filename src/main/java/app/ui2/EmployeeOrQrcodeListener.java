/*
 * Serves two list screens with one listener: the employee list (kind 0) and the QR code list (any
 * other kind). Every callback casts owner to the activity that matches its kind. When the list end
 * is shown it pages in more rows. A long press opens a per-row popup menu, two row actions within
 * 300 ms count as a double tap, and a new sort value is written into the request parameters before
 * the list reloads. Each popup menu is created on first use and kept on the activity for reuse.
 */
package app.ui2;

import android.view.View;

import app.core.CallbackRouter;

import com.dradevex.cims.ActivityEmployee;
import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmployeeOrQrcodeListener implements ViewCallback {
    public final BaseActivity owner;
    /**
     * Must match owner's real class, or the casts below throw ClassCastException.
     */
    public final int kind;
    /**
     * Time of the previous row action, shared by both kinds. It starts at 0, so the first action
     * can never count as a double tap.
     */
    public long lastClickTime;

    public EmployeeOrQrcodeListener(BaseActivity act, int type) {
        kind = type;
        owner = act;
        lastClickTime = 0L;
    }

    @Override
    public final void onShow() {
        switch (kind) {
            case 0:
                ActivityEmployee empActivity = (ActivityEmployee) owner;
                // When canLoad is false, currentPage stays unchanged and no fetch happens, however
                // often onShow is called. The QR branch uses firstLoad as the same kind of gate.
                if (empActivity.canLoad) {
                    empActivity.currentPage++;
                    empActivity.fetchPage();
                }
                break;
            default:
                ActivityQrcode qrActivity = (ActivityQrcode) owner;
                if (qrActivity.firstLoad) {
                    qrActivity.currentPage++;
                    qrActivity.fetchPage();
                }
                break;
        }
    }

    @Override
    public final boolean onItemLongClick(View view, int position, JSONObject data) {
        switch (kind) {
            case 0:
                ActivityEmployee empActivity = (ActivityEmployee) owner;
                empActivity.selectedIndex = position;
                empActivity.requestParams = data;
                // The menu is built once and reused; its item clicks go to a CallbackRouter with
                // code 20 on the employee activity.
                if (empActivity.editMenu == null) {
                    empActivity.editMenu = new MenuPopup();
                    empActivity.editMenu.init(empActivity, R.layout.pop_menu_inspect_item, false,
                            new CallbackRouter(20, empActivity));
                }
                // The row position and data are already stored on the activity. Returning true
                // marks the long press as consumed.
                empActivity.editMenu.show(view, false, 0, 0, 2, 2);
                return true;
            default:
                ActivityQrcode qrActivity = (ActivityQrcode) owner;
                qrActivity.pendingMode = position;
                qrActivity.lastParams = data;
                if (qrActivity.secondaryPopup == null) {
                    qrActivity.secondaryPopup = new MenuPopup();
                    qrActivity.secondaryPopup.init(qrActivity, R.layout.pop_menu_qrcode_item, false,
                            new MenuPopulator(qrActivity));
                }
                qrActivity.secondaryPopup.show(view, false, 0, 0, 2, 2);
                return true;
        }
    }

    @Override
    public final void onRowAction(int action, JSONObject data) {
        switch (kind) {
            case 0:
                ActivityEmployee empActivity = (ActivityEmployee) owner;
                // Without hasPower, row actions are ignored and lastClickTime is not updated.
                if (empActivity.hasPower) {
                    long now = System.currentTimeMillis();
                    // For example, with a previous action at 1000 ms, one at 1250 ms (250 < 300)
                    // opens the editor for that row. One at 1400 ms only records the time.
                    if (now - lastClickTime < 300L) {
                        empActivity.selectedIndex = action;
                        empActivity.requestParams = data;
                        empActivity.openEditor();
                    }
                    lastClickTime = now;
                }
                break;
            default:
                long now2 = System.currentTimeMillis();
                // Same 300 ms window as the employee branch, but here a double tap only records
                // the row and data on the activity.
                if (now2 - lastClickTime < 300L) {
                    ActivityQrcode qrActivity = (ActivityQrcode) owner;
                    qrActivity.pendingMode = action;
                    qrActivity.lastParams = data;
                }
                lastClickTime = now2;
                break;
        }
    }

    @Override
    public final void onQueryChanged(String query) {
        BaseActivity act = owner;
        switch (kind) {
            case 0:
                ActivityEmployee empActivity = (ActivityEmployee) act;
                try {
                    // The sort value goes into the activity's list parameters; refresh is called
                    // afterwards even if put fails.
                    empActivity.listParams.put("sort", query);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int emptyMsg = ActivityEmployee.reserved;
                empActivity.refresh();
                break;
            default:
                ActivityQrcode qrActivity = (ActivityQrcode) act;
                try {
                    qrActivity.queryParams.put("sort", query);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int unused = ActivityQrcode.INITIAL_CODE;
                qrActivity.resetAndSearch();
                break;
        }
    }
}

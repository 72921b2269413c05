/*
 * Closes the topmost dialog when clicked. The second constructor also builds and shows a detail
 * dialog for one person. For kinds 1 and 2, only a view with id btn1 closes the dialog, while
 * every other kind closes it on any click. The building constructor sets kind to 1 and fills text
 * views from the json fields name, phone, workgroup, workunit and remark. It then adds one label
 * per meshs entry and registers itself on btn1.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DialogClickListener implements View.OnClickListener {
    private final int kind;

    public DialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1:
                if (v.getId() == R.id.btn1) {
                    AppUtils.dismissTopDialog();
                }
                break;
            case 2:
                if (v.getId() == R.id.btn1) {
                    AppUtils.dismissTopDialog();
                }
                break;
            case 0:
            case 3:
            case 4:
            default:
                AppUtils.dismissTopDialog();
                break;
        }
    }

    /**
     * showIconDialog has already shown the dialog before any field is read. So a missing key
     * throws JSONException out of this constructor after the dialog is visible.
     */
    public DialogClickListener(BaseActivity a, JSONObject json, JSONArray meshs) throws JSONException {
        kind = 1;
        Window dialog = AppUtils.showIconDialog(a, R.layout.dialog_mesher, R.drawable.ic_users, R.string.titleMeshor, this);
        ((TextView) dialog.findViewById(R.id.name)).setText(json.getString("name"));
        ((TextView) dialog.findViewById(R.id.phone)).setText(json.getString("phone"));
        ((TextView) dialog.findViewById(R.id.group)).setText(json.getString("workgroup"));
        ((TextView) dialog.findViewById(R.id.unit)).setText(json.getString("workunit"));
        ((TextView) dialog.findViewById(R.id.remark)).setText(json.getString("remark"));
        LayoutInflater inflater = LayoutInflater.from(a);
        LinearLayout layout = dialog.findViewById(R.id.meshs);
        for (int i = 0, count = meshs.length(); i < count; i++) {
            String mesh = meshs.getString(i);
            // An empty entry is shown with the fixed whole-community label instead of a blank row.
            if (mesh.length() == 0) {
                mesh = "全社区";
            }
            // Inflated with a null parent, so the item layout's layout_ attributes are not
            // applied. The label gets LinearLayout's default params when it is added.
            TextView label = (TextView) inflater.inflate(R.layout.list_item_mesh, null);
            label.setText(mesh);
            layout.addView(label);
        }
        dialog.findViewById(R.id.btn1).setOnClickListener(this);
    }
}

/*
 * Handles the confirm buttons of a BuildingDialog in one of two modes. Both close the top dialog
 * and, only on btn2, show progress and post to Building.gsp?a=short with the building name under
 * "n". Mode 0 also sends the text typed into the dialog's input as "s" and passes that same text
 * to an ActionHandler for the reply. Any other mode sends only the name and hands the reply to
 * ResponseHandler with code 24.
 */
package app.ui2;

import android.view.View;

import app.dispatch.ActionHandler;
import app.callback.ResponseHandler;

import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class BuildingClickListener implements View.OnClickListener {

    /**
     * 0 submits a new short name; any other value sends the building name alone.
     */
    public final int mode;
    public final BuildingDialog owner;

    // ===== 构造方法重载 =====
    public BuildingClickListener(BuildingDialog dialog, int mode) {
        this.mode = mode;
        this.owner = dialog;
    }

    // ===== 核心 onClick 分发 =====
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                handleShortenName(view);
                break;

            default:
                handleBuildingShort(view);
                break;
        }
    }

    // ===== 楼栋简称提交 =====
    private void handleShortenName(View view) {
        BuildingDialog dialog = owner;

        AppUtils.dismissTopDialog();

        if (view.getId() == R.id.btn2) {
            JSONObject requestData = new JSONObject();

            try {
                // The text is read once, so the value sent as "s" and the value given to
                // ActionHandler are the same string.
                String shortName = dialog.editInput.getText().toString();

                requestData.put("n", dialog.buildingName);
                requestData.put("s", shortName);

                AppUtils.showProgress(dialog.activity);

                new JsonRequestTask("Building.gsp?a=short",
                        requestData.toString(),
                        new ActionHandler(this, shortName,
                                19, false)
                ).execute();

            } catch (JSONException e) {
                // A JSON failure is only printed, and no request is sent.
                e.printStackTrace();
            }
        }
    }

    private void handleBuildingShort(View view) {
        BuildingDialog dialog = owner;

        AppUtils.dismissTopDialog();

        if (view.getId() == R.id.btn2) {
            try {
                JSONObject requestData = new JSONObject();
                // No "s" key is sent, unlike mode 0.
                requestData.put("n", dialog.buildingName);

                AppUtils.showProgress(dialog.activity);

                new JsonRequestTask("Building.gsp?a=short",
                        requestData.toString(),
                        new ResponseHandler(24, this)
                ).execute();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

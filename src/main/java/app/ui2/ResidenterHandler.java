/*
 * Handles results returned to the resident screen and adds entries to its address list. Kind 1
 * takes a scanned code and stores it as the resident's OpenID. Any other kind applies an in/out
 * status change reported by another screen. addAddress appends a JSON address entry and refreshes
 * the list.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResidenterHandler implements ActivityResultCallback {
    public final int kind;
    public final ActivityResidenter residenter;

    public ResidenterHandler(ActivityResidenter residenter, int kind) {
        this.kind = kind;
        this.residenter = residenter;
    }

    /**
     * Builds the entry from id, building, unit and address, then appends it and refreshes. If a
     * put throws, the exception is printed and nothing is added.
     */
    public void addAddress(int id, String building, String unit, String address) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("building", building);
            obj.put("unit", unit);
            obj.put("address", address);
            this.residenter.addresses.add(obj);
            this.residenter.refreshAddresses();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        switch (this.kind) {
            case 1:
                ActivityResult result = (ActivityResult) obj;
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    HmsScanBase scanData = (HmsScan) result.getData().getParcelableExtra("SCAN_RESULT");
                    if (scanData != null) {
                        String openid = scanData.showResult;
                        // Only text beginning with openid: is accepted, and the seven-character
                        // prefix is cut off; for example, openid:abc stores abc. Any other text
                        // shows an error alert instead.
                        if (openid.startsWith("openid:")) {
                            String openid2 = openid.substring(7);
                            int defaultId = ActivityResidenter.DEFAULT_ID;
                            this.residenter.updateOpenId(openid2);
                            return;
                        }
                        AppUtils.showTextAlert(this.residenter.rootActivity, "错误", "不是有效的OpenID信息", R.string.alert_btn_ok, 0, this.residenter);
                        return;
                    }
                    return;
                }
                return;
            default:
                ActivityResult resultActivityResult = (ActivityResult) obj;
                // The status changes only when the result is OK and the changed extra is true.
                if (resultActivityResult.getResultCode() == Activity.RESULT_OK && resultActivityResult.getData().getBooleanExtra("changed", false)) {
                    // status becomes 流出 when out is true and an empty string otherwise. The badge
                    // and status icon follow that value.
                    String outString = "";
                    boolean isOut = resultActivityResult.getData().getBooleanExtra("out", false);
                    try {
                        if (isOut) {
                            outString = "流出";
                        }
                        this.residenter.residentJson.put("status", outString);
                        if (isOut) {
                            this.residenter.activeText.setText(outString);
                            this.residenter.activeText.setBackgroundResource(R.drawable.btn_green);
                            // The GONE below hides both views when not out.
                            this.residenter.activeText.setVisibility(View.VISIBLE);
                            this.residenter.statusImage.setVisibility(View.VISIBLE);
                            this.residenter.statusImage.setImageResource(R.drawable.ic_status_out2);
                            return;
                        }
                        this.residenter.activeText.setVisibility(View.GONE);
                        this.residenter.statusImage.setVisibility(View.GONE);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}

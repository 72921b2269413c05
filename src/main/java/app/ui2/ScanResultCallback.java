/*
 * Handles activity results for ActivityInspectEdit. With kind 0 it reads an HmsScan result, strips
 * the first matching configured QR prefix and posts the code with the record id and type to
 * inspect.gsp?a=qrcode; the reply goes to InspectEditCallback. Any other kind uploads
 * ActivitySign.signature when the sign screen returns RESULT_OK.
 */
package app.ui2;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.huawei.hms.ml.scan.HmsScan;
import com.dradevex.cims.ActivityInspectEdit;
import com.dradevex.cims.ActivitySign;

import org.json.JSONObject;

public final class ScanResultCallback implements ActivityResultCallback, SizeListener
{
    public final int kind;

    public final ActivityInspectEdit edit;

    public ScanResultCallback(ActivityInspectEdit editActivity, int i)
    {
        this.kind = i;
        this.edit = editActivity;
    }

    @Override
    public void onActivityResult(Object result)
    {
        int i = this.kind;
        ActivityInspectEdit editActivity = this.edit;

        switch (i)
        {
            case 0:
                ActivityResult activityResult = (ActivityResult) result;

                // A cancelled scan, or one without data, sends no request.
                if ((activityResult.getResultCode() == Activity.RESULT_OK) && (activityResult.getData() != null))
                {
                    HmsScan hmsScan = activityResult.getData().getParcelableExtra("SCAN_RESULT");

                    if (hmsScan != null)
                    {
                        String code = hmsScan.showResult;

                        // Only the first matching prefix is used, and with prefixes null the code
                        // is sent unchanged. replace removes every occurrence of that prefix, not
                        // only the leading one: prefix "A/" on "A/1A/2" gives "12".
                        String[] prefixes = AppUtils.serverConfig.qrPrefixes;
                        if (prefixes != null)
                        {
                            for (int j = 0; j < prefixes.length; j++)
                            {
                                if (code.startsWith(prefixes[j]))
                                {
                                    code = code.replace(prefixes[j], "");
                                    break;
                                }
                            }
                        }

                        int state = ActivityInspectEdit.DEFAULT_STATE;

                        try
                        {
                            JSONObject request = new JSONObject();
                            request.put("id", editActivity.recordId);
                            request.put("type", editActivity.recordType);
                            request.put("code", code);

                            AppUtils.showProgress(editActivity.currentActivity);
                            new JsonRequestTask("inspect.gsp?a=qrcode", request.toString(),
                                new InspectEditCallback(editActivity, 0)).execute();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                activityResult = (ActivityResult) result;

                // Only RESULT_OK triggers the upload, and the image is read from the static
                // ActivitySign.signature field rather than from the result intent.
                if (activityResult.getResultCode() == Activity.RESULT_OK)
                {
                    editActivity.uploadImage(ActivitySign.signature);
                }
                break;
        }
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight)
    {
        this.edit.buildingEdit.getText().toString();
        this.edit.unitSpinner.getText().toString();

        int inspectUnit = ActivityInspectEdit.DEFAULT_STATE;
    }
}

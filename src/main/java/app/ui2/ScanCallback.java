/*
 * Serves the units screen in two roles. A building chosen in the tree is stored and shown, and
 * search is enabled. A scanner result is reduced to its code, stripped of a configured prefix and
 * posted to qrcode.gsp?a=query, whose reply goes to an ActionDispatcher with code 7.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.huawei.hms.ml.scan.HmsScan;
import com.dradevex.cims.ActivityUnits;

import org.json.JSONObject;

// 扫描结果回调
public final class ScanCallback implements SelectionListener, ActivityResultCallback
{
    public final ActivityUnits units;
    
    public ScanCallback(ActivityUnits units)
    {
        this.units = units;
    }
    
    @Override
    public void onSelect(FamilyNode treeNode)
    {
        final ActivityUnits units = this.units;
        units.selectedBuilding = treeNode;
        String buildingId = treeNode.getPath(true);
        units.buildingText.setText(buildingId);
        units.searchButton.setEnabled(true);
    }

    @Override
    public void onActivityResult(Object result) 
    {
        ActivityResult activityResult = (ActivityResult)result;
        // Non-OK results, such as a cancelled scan, are ignored.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent data = activityResult.getData();
            if(data == null)
                return;
            HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
            if (obj != null) {
                String qrCode = obj.showResult;
                // 去除二维码前缀
                String[] prefixes = AppUtils.serverConfig.qrPrefixes;
                if(prefixes != null)
                {
                    for (int i = 0; i < prefixes.length; i++)
                    {
                        // Only the first matching prefix is handled, and replace removes every
                        // occurrence of it, not just the leading one; for prefix "P" the code
                        // "PAP1" becomes "A1".
                        if(qrCode.startsWith(prefixes[i]))
                        {
                            qrCode = qrCode.replace(prefixes[i], "");
                            break;
                        }
                    }
                }
                final ActivityUnits context = units;
                try
                {
                    JSONObject request = new JSONObject();
                    request.put("code", qrCode);
                    String url = "qrcode.gsp?a=query";
                    // Progress is shown before the request starts, and the task's onPostExecute
                    // decrements it again.
                    AppUtils.showProgress(context.currentActivity);
                    new JsonRequestTask(url, request.toString(),
                            new ActionDispatcher(7, context)).execute();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}

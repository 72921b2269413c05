/*
 * Callbacks for the shop screen. onResponse appends the server's addr list to addressList and
 * redraws it, onComplete searches units for the building text, and onActivityResult fills shop
 * fields from a scanned code. If the scan text has '=' anywhere after its first character, the
 * text after the last '=' becomes the credit code. Otherwise the text is parsed as label lines
 * separated by CRLF.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopScanCallbacks implements Callback, JsonCallback4, ActivityResultCallback
{
	public final ActivityShop activity;
	
	public ShopScanCallbacks(ActivityShop shopBasic)
	{
		activity = shopBasic;
	}
	
	@Override
	public void onResponse(JSONObject result)
	{
		ActivityShop shopBasic = activity;
		if (result != null)
		{
			try
			{
				int status = result.getInt("ret");
				if (status > 0)
					AppUtils.showErrorDialog(shopBasic.rootActivity, status, result, null);
				else
				{
					JSONArray addr = result.getJSONArray("addr");
					// Entries are added after any already in addressList.
					for (int i = 0, l = addr.length(); i < l; i++)
					{
						shopBasic.addressList.add(addr.getJSONObject(i));
					}
					ActivityShop.showAddressList(shopBasic);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				AppUtils.showToastRes(shopBasic.rootActivity, R.string.jsonError);
			}
		}
		else
		{
			AppUtils.showToastRes(shopBasic.rootActivity, R.string.error);
		}
	}
	
	@Override
	public void onComplete()
	{
		ActivityShop shopBasic = activity;
		String rid = shopBasic.buildingView.getText().toString();
		shopBasic.unitSpinner.getText().toString();
		// The building text is what gets passed to searchUnit.
		shopBasic.searchUnit(rid);
	}
	
	@Override
	public void onActivityResult(Object result)
	{
		ActivityResult activityResult = (ActivityResult)result;
		if (activityResult.getResultCode() == Activity.RESULT_OK)
		{
			Intent data = activityResult.getData();
			if (data != null)
			{
				// The scan arrives as the SCAN_RESULT parcelable; if it is missing, the fields
				// stay unchanged.
				HmsScanBase scan = (HmsScan)data.getParcelableExtra("SCAN_RESULT");
				if (scan != null)
				{
					String showResult = scan.showResult;
					Log.d("结果", showResult);
					// Example: "a=b=c" gives "c". A text whose only '=' is its first character
					// gives index 0 and goes to line parsing.
					int eqIndex = showResult.lastIndexOf('=');
					ActivityShop shopBasic = activity;
					if (eqIndex > 0)
					{
						shopBasic.usccView.setText(showResult.substring(eqIndex + 1));
					}
					else
					{
						// one "key：value" pair per line
						String[] lines = showResult.split("\r\n");
						for (int i = 0; i < lines.length; i++)
						{
							// Lines are split on the full-width colon. Only the two recognised
							// labels fill fields; other lines are ignored. A recognised label with
							// nothing after the colon sets an empty value.
							String[] pair = lines[i].split("：", -1);
							// With extra colons, as in "名称：A：B", only "A" is used.
							String key = pair[0];
							if (key.equals("统一社会信用代码"))
								shopBasic.usccView.setText(pair[1]);
							else if (key.equals("名称"))
								shopBasic.nameEdit.setText(pair[1]);
						}
					}
				}
			}
		}
	}

}

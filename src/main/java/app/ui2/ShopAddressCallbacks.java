/*
 * Callbacks for the shop screen's address and save flow. addAddress builds an address record,
 * appends it to the activity's addressList and redraws that list. onResponse handles the save
 * reply. On success it copies any returned id into the shop record and publishes that record
 * through AppUtils.settingsJson. It then returns RESULT_OK with the launch intent and closes the
 * screen.
 */
package app.ui2;

import android.app.Activity;

import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopAddressCallbacks implements SizeListener, JsonCallback4
{
	public final ActivityShop activity;
	
	public ShopAddressCallbacks(ActivityShop shopAddress)
	{
		activity = shopAddress;
	}
	
	public void addAddress(int id, int hid, String name, String unit, String value)
	{
		ActivityShop shopInfo = activity;
		JSONObject addr = new JSONObject();
		try
		{
			// The keys are id, building, unit, owner and hid; value is stored under owner.
			addr.put("id", id);
			addr.put("building", name);
			addr.put("unit", unit);
			addr.put("owner", value);
			addr.put("hid", hid);
			shopInfo.addressList.add(addr);
			ActivityShop.showAddressList(shopInfo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h)
	{
		ActivityShop shopInfo = activity;
		shopInfo.buildingView.getText().toString();
		shopInfo.unitSpinner.getText().toString();
	}
	
	@Override
	public void onResponse(JSONObject result)
	{
		ActivityShop shopInfo = activity;
		if (result != null)
		{
			try
			{
				int status = result.getInt("ret");
				if (status > 0)
					AppUtils.showErrorDialog(shopInfo.rootActivity, status, result, null);
				else
				{
					AppUtils.showToastRes(shopInfo.rootActivity, R.string.success);
					boolean hasId = result.has("id");
					JSONObject node = shopInfo.shopInfo;
                    // A reply without id leaves the shop record's current id as it is.
                    if (hasId)
                        node.put("id", result.getInt("id"));
					// The same shop record object is handed on, not a copy.
					AppUtils.settingsJson = node;
					shopInfo.setResult(Activity.RESULT_OK, shopInfo.launchIntent);
					shopInfo.finish();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				AppUtils.showToastRes(shopInfo.rootActivity, R.string.jsonError);
			}
		}
		else
		{
			AppUtils.showToastRes(shopInfo.rootActivity, R.string.error);
		}
	}
}

/*
 * Hooks for ActivityHouse: onComplete re-runs the unit query with the current address text.
 * onActivityResult stores a returned location in houseJson and swaps the set-GPS button for the
 * GPS button.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import com.dradevex.cims.ActivityHouse;

import org.json.JSONException;

public final class HouseListener implements Callback, ActivityResultCallback
{
    public final ActivityHouse house;

    public HouseListener(ActivityHouse activity) {
        house = activity;
    }

    @Override
    public void onComplete() {
        ActivityHouse activity = house;
        activity.queryUnit(activity.addressView.getText().toString());
    }

    @Override
    public void onActivityResult(Object obj)
    {
        androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult)obj;
        final ActivityHouse activity = house;
        // Results other than RESULT_OK, such as a cancel, are ignored.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            try {
                double lng = data.getDoubleExtra("lng", 0);
                double lat = data.getDoubleExtra("lat", 0);
                // Both extras default to 0, so a result with lng 0 and lat 0 is treated as
                // carrying no location and changes nothing.
                if ((lng != 0) || (lat != 0)) {
                    activity.houseJson.put("lng", lng);
                    activity.houseJson.put("lat", lat);
                    activity.setGpsBtn.setVisibility(View.GONE);
                    activity.gpsBtn.setVisibility(View.VISIBLE);
                    activity.gpsBtn.setOnClickListener(activity);
                }
            } catch (JSONException ex) {
                // JSONObject.put rejects NaN or infinite doubles; such a value is only logged.
                Log.e("Err", ex.toString());
            }
        }
    }
}

/*
 * Receives results for an ActivityResidenter, both as an OnResultListener and as a JsonCallback.
 * onResult stamps a new note with the session user id, puts it at the top of notes and redraws
 * them. onResponse with kind 1 handles an address change. Any other kind loads the extend object
 * and redraws the extend info.
 */
package app.ui2;

import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResidenterCallback implements OnResultListener, JsonCallback
{
    public final ActivityResidenter residenter;
    public final int kind;

    public ResidenterCallback(ActivityResidenter residenter, int i)
    {
        this.kind = i;
        this.residenter = residenter;
    }

    @Override
    public void onResult(JSONObject json)
    {
        ActivityResidenter residenter = this.residenter;

        try
        {
            // Changes the caller's JSON in place before storing it; if the put fails, it only logs
            // and the note is not added.
            json.put("oid", AppUtils.sessionUserId);
            residenter.notes.add(0, json);
            residenter.refreshNotes();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject json)
    {
        int i = this.kind;
        ActivityResidenter residenter = this.residenter;

        switch (i)
        {
            case 1:
                if (json != null)
                {
                    try
                    {
                        int ret = json.getInt("ret");
                        if (ret > 0)
                        {
                            AppUtils.showErrorDialog(residenter.rootActivity, ret, json, null);
                        }
                        else
                        {
                            AppUtils.showToastRes(residenter.rootActivity, R.string.success);

                            // selectedAddress must be set before this reply arrives. A missing key
                            // throws partway and shows jsonError, possibly after some text views
                            // have already changed.
                            residenter.buildingText.setText(residenter.selectedAddress.getString("building"));
                            residenter.unitText.setText(residenter.selectedAddress.getString("unit"));
                            residenter.addressText.setText(residenter.selectedAddress.getString("address"));

                            // residentJson takes its values from the text views just set, so it
                            // matches what is shown on screen.
                            residenter.residentJson.put("building", residenter.buildingText.getText());
                            residenter.residentJson.put("unit", residenter.unitText.getText());
                            residenter.residentJson.put("address", residenter.addressText.getText());

                            // The applied address is then taken out of addresses and the list is
                            // redrawn.
                            residenter.addresses.remove(residenter.selectedAddress);
                            residenter.refreshAddresses();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        AppUtils.showToastRes(residenter.rootActivity, R.string.jsonError);
                    }
                }
                else
                {
                    AppUtils.showToastRes(residenter.rootActivity, R.string.error);
                }
                break;
            default:
                // A null currentActivity is handled like a null reply: the error toast shows on
                // rootActivity and nothing is loaded.
                if ((json != null) && (residenter.currentActivity != null))
                {
                    try
                    {
                        int ret = json.getInt("ret");
                        if (ret > 0)
                        {
                            AppUtils.showErrorDialog(residenter.rootActivity, ret, json, null);
                        }
                        else
                        {
                            // A missing extend key throws and only logs, so the old extendValues
                            // stay in place.
                            residenter.extendValues = json.getJSONObject("extend");
                            residenter.refreshExtendInfo();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    AppUtils.showToastRes(residenter.rootActivity, R.string.error);
                }
                break;
        }
    }
}

/*
 * Applies results to an ActivityResidenter's notes, addresses and tags. onResult copies type,
 * note, timer and oper from an edited note into selectedNote in place, then redraws the notes.
 * onResponse with kind 1 confirms an address removal by dropping selectedAddress from addresses.
 * Any other kind replaces tags, and also pendingTags when tagMZ is present, with the reply's
 * string arrays and redraws the tags.
 */
package app.ui2;

import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResidenterSaveCallback implements OnResultListener, JsonCallback
{
    public final ActivityResidenter residenter;

    public final int kind;

    public ResidenterSaveCallback(ActivityResidenter residenter, int i)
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
            // Fields are copied one at a time. If a key is missing, the JSONException is swallowed
            // with no log, so the fields copied before it keep their new values and the notes are
            // not redrawn.
            residenter.selectedNote.put("type", json.getString("type"));
            residenter.selectedNote.put("note", json.getString("note"));
            residenter.selectedNote.put("timer", json.getLong("timer"));
            residenter.selectedNote.put("oper", json.getString("oper"));

            residenter.refreshNotes();
        }
        catch (JSONException e)
        {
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
                        // A positive ret is a server error shown in a dialog; zero or below counts
                        // as success.
                        int ret = json.getInt("ret");
                        if (ret > 0)
                        {
                            AppUtils.showErrorDialog(residenter.rootActivity, ret, json, null);
                        }
                        else
                        {
                            AppUtils.showToastRes(residenter.rootActivity, R.string.success);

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
                // A null currentActivity is handled like a null reply and only shows the error
                // toast.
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
                            // tag is required; without it the exception only logs and the old tags
                            // stay. tags is cleared before refilling, so the reply replaces the
                            // list instead of merging into it. A bad element partway through
                            // leaves the list partly filled.
                            JSONArray jsonArray = json.getJSONArray("tag");

                            residenter.tags.clear();

                            for (int k = 0; k < jsonArray.length(); k++)
                            {
                                residenter.tags.add(jsonArray.getString(k));
                            }

                            // tagMZ is optional; when it is absent, pendingTags keeps its old
                            // contents.
                            if (json.has("tagMZ"))
                            {
                                jsonArray = json.getJSONArray("tagMZ");

                                residenter.pendingTags.clear();

                                for (int k = 0; k < jsonArray.length(); k++)
                                {
                                    residenter.pendingTags.add(jsonArray.getString(k));
                                }
                            }

                            residenter.refreshTags();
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

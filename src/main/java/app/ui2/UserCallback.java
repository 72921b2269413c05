/*
 * Processes two kinds of server reply for ActivityUser, chosen by kind. Kind 0 sets requestTime
 * from the reply field that matches the global AppUtils.cTypeFilter. Every other kind stores the
 * rows array in extraArray and sets ok to true on the rows the current filter allows. Both report
 * a null reply by toast and a positive ret by error dialog.
 */
package app.ui2;

import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserCallback implements JsonCallback
{
    public final ActivityUser user;

    public final int kind;

    public UserCallback(ActivityUser user, int i)
    {
        this.kind = i;
        this.user = user;
    }

    @Override
    public final void onResponse(JSONObject json)
    {
        int i = this.kind;
        ActivityUser user = this.user;

        switch (i)
        {
            case 0:
                int dbVersion = ActivityUser.DEFAULT_FLAG;

                if (json != null)
                {
                    try
                    {
                        int ret = json.getInt("ret");
                        if (ret > 0)
                        {
                            AppUtils.showErrorDialog(user.rootActivity, ret, json, null);
                        }
                        else
                        {
                            // Filter -1 sets Integer.MAX_VALUE. Filter 0 or 1 reads community, 99
                            // reads branch and 100 reads town; any other value resets requestTime
                            // to 0. When the matching key is absent, requestTime keeps its
                            // previous value. For example, filter 99 with {"ret":0,"branch":1700}
                            // sets 1700.
                            switch (AppUtils.cTypeFilter)
                            {
                                case -1:
                                    user.requestTime = Integer.MAX_VALUE;
                                    break;
                                case 0:
                                case 1:
                                    if (json.has("community"))
                                    {
                                        user.requestTime = json.getLong("community");
                                    }
                                    break;
                                case 99:
                                    if (json.has("branch"))
                                    {
                                        user.requestTime = json.getLong("branch");
                                    }
                                    break;
                                case 100:
                                    if (json.has("town"))
                                    {
                                        user.requestTime = json.getLong("town");
                                    }
                                    break;
                                default:
                                    user.requestTime = 0;
                                    break;
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    AppUtils.showToastRes(user.rootActivity, R.string.error);
                }
                break;
            default:
                dbVersion = ActivityUser.DEFAULT_FLAG;

                if (json != null)
                {
                    try
                    {
                        int ret = json.getInt("ret");
                        if (ret > 0)
                        {
                            AppUtils.showErrorDialog(user.rootActivity, ret, json, null);
                        }
                        else if (json.has("rows"))
                        {
                            // Without rows nothing changes, and extraArray keeps its old array.
                            user.extraArray = json.getJSONArray("rows");
                            int size = user.extraArray.length();

                            // With isAllGroups set, every row gets ok, whatever its type or power.
                            if (user.isAllGroups)
                            {
                                for (int j = 0; j < size; j++)
                                {
                                    user.extraArray.getJSONObject(j).put("ok", true);
                                }
                            }
                            else
                            {
                                for (int j = 0; j < size; j++)
                                {
                                    JSONObject m = user.extraArray.getJSONObject(j);
                                    int n = m.getInt("type");

                                    // A row passes when its type equals the filter, or when type
                                    // and filter are both below 2, and bit 0x40000000 of power is
                                    // clear. Filter 1, type 0, power 5 passes; filter 1, type 0,
                                    // power 0x40000001 does not. Rows that fail get no ok key at
                                    // all, not false.
                                    if (
                                        ((n == AppUtils.cTypeFilter) || ((n < 2) && (AppUtils.cTypeFilter < 2)))
                                            &&
                                            ((m.getInt("power") & 0x40000000L) == 0L))
                                    {
                                        m.put("ok", true);
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    AppUtils.showToastRes(user.rootActivity, R.string.error);
                }
                break;
        }
    }
}

/*
 * Handles the server reply for a save started from a TagEditDialog. A null reply gives an error
 * toast, and a positive ret shows the server's error dialog. A ret of zero or below closes the top
 * dialog, shows a success toast and passes the dialog's data to its listener. Every value of kind
 * leads to these same steps.
 */
package app.ui2;

import android.app.Activity;

import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfirmCallback implements JsonCallback
{
    public final TagEditDialog holder;
    /**
     * Stored only for the switch in onResponse.
     */
    public final int kind;

    public ConfirmCallback(TagEditDialog holder, int i)
    {
        this.kind = i;
        this.holder = holder;
    }

    @Override
    public final void onResponse(JSONObject json)
    {
        switch (this.kind)
        {
            case 0:
                TagEditDialog dialog = this.holder;
                Activity baseActivity = dialog.activity;

                if (json != null)
                {
                    try
                    {
                        // If ret is missing or not an int, the exception only logs; the dialog
                        // then stays open and the listener is not called.
                        int ret = json.getInt("ret");
                        if (ret > 0)
                        {
                            AppUtils.showErrorDialog(baseActivity, ret, json, null);
                        }
                        else
                        {
                            AppUtils.dismissTopDialog();
                            AppUtils.showToastRes(baseActivity, R.string.success);
                            // The listener receives dialog.data, not the reply json.
                            dialog.listener.onResult(dialog.data);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    AppUtils.showToastRes(baseActivity, R.string.error);
                }

                break;
            default:
                dialog = this.holder;
                baseActivity = dialog.activity;

                if (json != null)
                {
                    try
                    {
                        int ret = json.getInt("ret");
                        if (ret > 0)
                        {
                            AppUtils.showErrorDialog(baseActivity, ret, json, null);
                        }
                        else
                        {
                            AppUtils.dismissTopDialog();
                            AppUtils.showToastRes(baseActivity, R.string.success);
                            dialog.listener.onResult(dialog.data);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    AppUtils.showToastRes(baseActivity, R.string.error);
                }
                break;
        }
    }
}

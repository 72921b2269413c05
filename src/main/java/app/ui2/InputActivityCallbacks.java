/*
 * Groups the callbacks that ActivityInput hands to other components, all working on one activity
 * reference through its public fields. reload re-runs the name or ID-card lookup with the field's
 * current text. onShow and onHide toggle the query panel. A size change refreshes relation data.
 * onResponse handles a reply that, on success, tags the result as "del" and closes the activity.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;

import com.dradevex.cims.ActivityInput;
import com.dradevex.cims.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class InputActivityCallbacks implements JsonCallback, SizeListener, Reloadable {

    public final ActivityInput activity;

    public InputActivityCallbacks(ActivityInput activity) {
        this.activity = activity;
    }

    @Override
    public void reload() {
        activity.queryByNameOrIdCard(activity.idCardView.getText().toString(), false);
    }

    @Override
    public void onShow() {
        // The panel appears only while a query is active and no addType is set, while onHide hides
        // it unconditionally.
        if (activity.queryActive && activity.addType.isEmpty()) {
            activity.queryPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHide() {
        activity.queryPanel.setVisibility(View.GONE);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        ActivityInput act = activity;
        String name = Objects.requireNonNull(act.householderEdit.getText()).toString();
        // A relation query runs only when a householder name is typed and the selected relation is
        // a key of serverConfig.childRelations; an empty name skips it whatever relation is
        // chosen.
        if (name.length() > 0 && AppUtils.serverConfig.childRelations.containsKey(act.relationSpinner.getText().toString())) {
            act.queryRelation(act.currentFid, 0, name, Objects.requireNonNull(act.genderSpinner.getText()).toString());
        }
    }

    @Override
    public void onResponse(JSONObject data) {
        ActivityInput act = activity;
        if (data != null) {
            try {
                int ret = data.getInt("ret");
                // ret above 0 is an error code shown in a dialog. Zero or a negative value counts
                // as success.
                if (ret > 0)
                    AppUtils.showErrorDialog(act.rootActivity, ret, data, null);
                else {
                    AppUtils.showToastRes(act.rootActivity, R.string.success);
                    act.intentData.putExtra("a", "del");
                    act.setResult(Activity.RESULT_OK, act.intentData);
                    act.finish();
                }
            } catch (JSONException e) {
                // A reply missing "ret" lands here and shows the JSON error toast instead of
                // closing.
                e.printStackTrace();
                AppUtils.showToastRes(act.rootActivity, R.string.jsonError);
            }
        } else {
            AppUtils.showToastRes(act.rootActivity, R.string.error);
        }
    }
}

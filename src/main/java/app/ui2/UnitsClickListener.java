/*
 * Handles clicks for the units screen in two modes chosen at construction. Mode 0 serves the unit
 * pop-up menu: it closes the menu, then prepares a new house, lease or shop record and opens its
 * editor, opens the member screen, asks for a note, or shows unit details. Any other mode serves
 * the note prompt's buttons and posts the note. Every path reaches the screen as holder.secondary
 * cast to ActivityUnits, reading its building text and current unitData.
 */
package app.ui2;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityLease;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.ActivityUnits;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ActionHandler;

public final class UnitsClickListener implements View.OnClickListener {
    public UnitsClickListener(ActionHandler owner, int i) {
        this.mode = i;
        this.holder = owner;
    }

    public final int mode;
    public final ActionHandler holder;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // The unit menu is dismissed before any item runs, including ids that match no
                // case.
                ActionHandler handler = this.holder;
                ((ActivityUnits) handler.secondary).unitAdapter.dismiss();
                Intent intent;
                JSONObject unit;
                int id = view.getId();

                switch (id) {
                    case R.id.menuHouse: {
                        // New records start as a template with id 0 stored in the shared
                        // AppUtils.settingsJson before launching, with the extras add and unit
                        // both true.
                        unit = new JSONObject();
                        try {
                            unit.put("id", 0);
                            unit.put("cid", AppUtils.currentCommunityId);
                            unit.put("oper", AppUtils.userFullName);
                            // opTimer is in milliseconds here, as for shops; the lease template
                            // stores seconds.
                            unit.put("opTimer", System.currentTimeMillis());  //timestamp;
                            unit.put("building", ((ActivityUnits) handler.secondary).buildingView.getText());
                            // If unitData has no unit, getString throws, the catch prints it and
                            // no editor opens.
                            unit.put("unit", ((ActivityUnits) handler.secondary).unitData.getString("unit"));
                            AppUtils.settingsJson = unit;

                            intent = new Intent(((ActivityUnits) handler.secondary), ActivityHouse.class);
                            intent.putExtra("add", true);
                            intent.putExtra("unit", true);
                            ((ActivityUnits) handler.secondary).unitLauncher.launch(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case R.id.menuFamily: {
                        // The member screen gets plain extras instead of a settingsJson template,
                        // with an empty name.
                        intent = new Intent(((ActivityUnits) handler.secondary).getApplicationContext(), ActivityMember.class);
                        intent.putExtra("name", "");
                        intent.putExtra("building", ((ActivityUnits) handler.secondary).buildingView.getText().toString());
                        // A missing unit only skips that extra; the member screen still launches.
                        try {
                            intent.putExtra("unit", ((ActivityUnits) handler.secondary).unitData.getString("unit"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ((ActivityUnits) handler.secondary).unitLauncher.launch(intent);
                        break;
                    }
                    case R.id.menuLease: {
                        JSONObject input = new JSONObject();
                        try {
                            input.put("id", 0);
                            input.put("cid", AppUtils.currentCommunityId);
                            input.put("building", ((ActivityUnits) handler.secondary).buildingView.getText().toString());
                            input.put("unit", ((ActivityUnits) handler.secondary).unitData.getString("unit"));
                            input.put("oper", AppUtils.userFullName);
                            // Seconds, since the milliseconds are divided by 1000.
                            input.put("opTimer", System.currentTimeMillis() / 1000);  //timestamp in seconds;
                            AppUtils.settingsJson = input;
                            intent = new Intent(((ActivityUnits) handler.secondary).currentActivity, ActivityLease.class);
                            intent.putExtra("add", true);
                            intent.putExtra("unit", true);
                            ((ActivityUnits) handler.secondary).unitLauncher.launch(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case R.id.menuShop: {
                        unit = new JSONObject();
                        try {
                            unit.put("id", 0);
                            unit.put("cid", AppUtils.currentCommunityId);
                            unit.put("building", ((ActivityUnits) handler.secondary).buildingView.getText().toString());
                            unit.put("unit", ((ActivityUnits) handler.secondary).unitData.getString("unit"));
                            unit.put("oper", AppUtils.userFullName);
                            unit.put("opTimer", System.currentTimeMillis());  //timestamp;
                            AppUtils.settingsJson = unit;
                            intent = new Intent(((ActivityUnits) handler.secondary).currentActivity, ActivityShop.class);
                            intent.putExtra("add", true);
                            intent.putExtra("unit", true);
                            ((ActivityUnits) handler.secondary).unitLauncher.launch(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case R.id.menuNote: {
                        ActivityUnits activity = (ActivityUnits) handler.secondary;
                        // The prompt's buttons report to a new listener in mode 1, handled by the
                        // default branch, which reads the EditText saved here in noteEdit.
                        activity.noteEdit = AppUtils.showPromptDialog(activity.currentActivity, "标注内容", new UnitsClickListener(handler, 1));
                        break;
                    }
                    case R.id.menuView: {
                        ActivityUnits activity = (ActivityUnits) handler.secondary;
                        ActivityUnits.showUnitDetails(activity);
                        break;
                    }
                }
                break;
            }
            default: {
                ActionHandler handler = this.holder;
                // Any prompt button closes the dialog first; only btn2 then sends the note.
                AppUtils.dismissTopDialog();

                if (view.getId() == R.id.btn2) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The note request carries id 0 with building, unit and note text; a
                        // missing unit throws and no request is sent.
                        jsonObject.put("id", 0);
                        jsonObject.put("building", ((ActivityUnits) handler.secondary).buildingView.getText().toString());
                        jsonObject.put("unit", ((ActivityUnits) handler.secondary).unitData.getString("unit"));
                        jsonObject.put("note", ((ActivityUnits) handler.secondary).noteEdit.getText().toString());
                        Log.d("标注", jsonObject.toString());
                        AppUtils.showProgress(((ActivityUnits) handler.secondary).rootActivity);

                        String url = "unit.gsp?a=note";
                        // The reply goes to ActionDispatcher with code 6 and this listener.
                        new JsonRequestTask(url, jsonObject.toString(), new ActionDispatcher(6, this)).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

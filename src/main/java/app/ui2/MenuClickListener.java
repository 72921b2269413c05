/*
 * Handles clicks from popup menus, list rows and dialog buttons on many screens. mode fixes both
 * how owner is cast and what the click does, and the clicked view's id picks the menu item or
 * button. Menu modes usually dismiss their popup and then open a screen, show a dialog or send a
 * JsonRequestTask. Dialog modes close the top dialog first. Because the class is also a
 * JsonCallback4, mode 13 can send a car deletion with itself as the callback and handle the reply
 * in onResponse.
 */
package app.ui2;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import app.asset.CallbackHandler;
import app.asset.Dispatcher;
import app.callback.ResponseHandler;
import app.core.CallbackRouter;
import app.core.MultiCallback;

import com.dradevex.cims.ActivityArchives;
import com.dradevex.cims.ActivityAsk4Leave;
import com.dradevex.cims.ActivityBlock;
import com.dradevex.cims.ActivityBuilding;
import com.dradevex.cims.ActivityCar;
import com.dradevex.cims.ActivityCrops;
import com.dradevex.cims.ActivityEAppointment;
import com.dradevex.cims.ActivityEAppointments;
import com.dradevex.cims.ActivityEReport;
import com.dradevex.cims.ActivityEReports;
import com.dradevex.cims.ActivityEResident;
import com.dradevex.cims.ActivityFamily;
import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityInspect;
import com.dradevex.cims.ActivityLand;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's click listener for menus, rows and dialog buttons; mode picks what the owner is.
 * 6 archives menu, 7 archive row, 8 leave-load error, 9 revoke a leave, 10/18/24/29 camera or
 * album choice, 12 building menu, 13 car menu (add, edit, delete), 14 car owner menu, 16 crops
 * menu, 17 appointments menu, 19 reports menu, 20 event residents menu, 22 family row, 23 house
 * owner pick, 26 houses menu, 27 inspection table error, 28 inspection save error 44.
 * Mode 13 also takes the delete reply.
 */
public final class MenuClickListener implements View.OnClickListener, JsonCallback4 {
    /**
     * Each mode expects one specific owner type, so pairing a mode with the wrong owner fails with
     * a ClassCastException in onClick or onResponse.
     */
    public final int mode;
    public final Object owner;

    public MenuClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Read once for every mode, though row and error modes ignore it.
        int id = v.getId();
        switch (mode) {
            case 6: {
                // The owner is a MenuPopulator, and the archive opened is the one at the screen's
                // menuPosition.
                ActivityArchives a = (ActivityArchives) ((MenuPopulator) owner).activity;
                a.popupMenu.dismiss();
                if (id == R.id.menuView) {
                    ActivityArchives.openArchive(a, a.menuPosition);
                }
                return;
            }
            case 7: {
                RecordListAdapter adapter = (RecordListAdapter) owner;
                // The row view's tag must hold its position as an Integer.
                ActivityArchives.openArchive((ActivityArchives) adapter.target, (Integer) v.getTag());
                return;
            }
            case 8: {
                // Closing the error of the leave load leaves the screen, which has nothing to show.
                AppUtils.dismissTopDialog();
                ((ActivityAsk4Leave) ((CallbackRouter) owner).target).finish();
                return;
            }
            case 9: {
                AppUtils.dismissTopDialog();
                // btn2 confirms the revoke. Any other button only closes the dialog.
                if (id == R.id.btn2) {
                    ActivityAsk4Leave a = (ActivityAsk4Leave) owner;
                    try {
                        JSONObject data = new JSONObject();
                        data.put("id", a.leaveId);
                        data.put("timer", a.leaveTimer);
                        // The progress indicator appears before the request is sent.
                        AppUtils.showProgress(a);
                        // CallbackHandler 19 reaches the screen through this listener's owner.
                        new JsonRequestTask("ask4leave.gsp?a=revoke", data.toString(), new CallbackHandler(19, this)).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 10:
            case 18:
            case 24:
            case 29:
                // Four modes share the same image-source dialog, and for all of them owner is the
                // BaseActivity itself.
                pickImageSource((BaseActivity) owner, id);
                return;
            case 12:
                // Here owner is an app.core.ActionHandler, and its secondary field is the building
                // screen.
                onBuildingMenu((ActivityBuilding) ((app.core.ActionHandler) owner).secondary, id);
                return;
            case 13:
                onCarMenu(v, id);
                return;
            case 14:
                onCarOwnerMenu((ActivityCar) ((app.core.ActionHandler) owner).secondary, id);
                return;
            case 16: {
                // Here owner is an app.dispatch.ActionHandler, whose data field is the crops
                // screen. Modes 12 and 14 use app.core.ActionHandler instead.
                ActivityCrops a = (ActivityCrops) ((app.dispatch.ActionHandler) owner).data;
                a.contextMenu.dismiss();
                if (id == R.id.menuBlock) {
                    ActivityCrops.openBlock(a, a.selectedPosition);
                } else if (id == R.id.menuLand) {
                    try {
                        JSONObject item = a.cropAdapter.getItem(a.selectedPosition);
                        Intent intent = new Intent(a.currentActivity, ActivityLand.class);
                        // A crop row without "lid" throws, so no screen is opened.
                        intent.putExtra("id", item.getInt("lid"));
                        a.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 17: {
                ActivityEAppointments a = (ActivityEAppointments) ((MenuPopulator) owner).activity;
                a.menuPopup.dismiss();
                if (id == R.id.menuDo) {
                    // The item goes into AppUtils.settingsJson because the launch intent carries
                    // no extras.
                    AppUtils.settingsJson = a.cachedParams;
                    a.launcher.launch(new Intent(a, ActivityEAppointment.class));
                } else if (id == R.id.menuQuery) {
                    queryResident(a, a.cachedParams);
                }
                return;
            }
            case 19: {
                ActivityEReports a = (ActivityEReports) ((MenuPopulator) owner).activity;
                a.popupMenu.dismiss();
                if (id == R.id.menuDo) {
                    AppUtils.settingsJson = a.lastResponse;
                    a.activityLauncher.launch(new Intent(a, ActivityEReport.class));
                } else if (id == R.id.menuQuery) {
                    queryResident(a, a.lastResponse);
                }
                return;
            }
            case 20: {
                ActivityEResident a = (ActivityEResident) ((MenuPopulator) owner).activity;
                a.popupMenu.dismiss();
                if (id == R.id.menuDo) {
                    try {
                        // The dialog's reply reloads the table through ResponseHandler's
                        // onEResidentData, which reaches the screen through this listener.
                        new ResidentInfoDialog(a.currentActivity, a.lastResponse, new ResponseHandler(8, this));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 22: {
                ActivityFamily a = (ActivityFamily) ((ListAdapter) owner).activity;
                // The tag is the position that ListAdapter stored on the family row while binding
                // it.
                a.openMember((Integer) v.getTag());
                return;
            }
            case 23: {
                ActivityHouse a = (ActivityHouse) ((MenuPopulator) owner).activity;
                a.spareMenu.dismiss();
                // In this menu the tag carries a whole person JSON object, not a position.
                JSONObject person = (JSONObject) v.getTag();
                // The picked person fills the owner row whose query button was pressed.
                for (int i = 0; i < a.ownerRows.size(); i++) {
                    FormViews row = (FormViews) a.ownerRows.get(i);
                    // The owner row is found by comparing each row's leftDivider with the view
                    // stored in clickedView.
                    if (row.leftDivider.equals(a.clickedView)) {
                        // optString fills in an empty string for a missing name or idCard, while a
                        // missing phone leaves the existing text as it was.
                        row.inputOne.setText(person.optString("name"));
                        row.idCardInput.setText(person.optString("idCard"));
                        if (person.has("phone")) {
                            row.inputTwo.setText(person.optString("phone"));
                        }
                        break;
                    }
                }
                return;
            }
            case 26: {
                ActivityHouses a = (ActivityHouses) ((MenuPopulator) owner).activity;
                a.contextMenu.dismiss();
                if (id == R.id.menuHouse) {
                    ActivityHouses.loadHouse(a, a.selectedPosition);
                }
                return;
            }
            case 27: {
                // The inspection table could not be loaded: closing the error leaves the screen.
                AppUtils.dismissTopDialog();
                ((ActivityInspect) ((MultiCallback) owner).target).finish();
                return;
            }
            case 28:
            default: {
                // Error 44 on saving an inspection: the record is no longer open for editing.
                AppUtils.dismissTopDialog();
                ((InspectEditCallback) owner).activity.finish();
                return;
            }
        }
    }

    /** btn1 takes a picture (request code 4), btn2 picks one from the album (request code 7). */
    private static void pickImageSource(BaseActivity a, int id) {
        AppUtils.dismissTopDialog();
        // From API level 33 on, image access needs READ_MEDIA_IMAGES. Older versions ask for
        // READ_EXTERNAL_STORAGE instead.
        String images = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : "android.permission.READ_EXTERNAL_STORAGE";
        if (id == R.id.btn1) {
            // Taking a picture needs both the camera and image permissions. The album path needs
            // only image access.
            AppUtils.requestPermissions(a.currentActivity, new String[]{"android.permission.CAMERA", images}, 4);
        } else if (id == R.id.btn2) {
            AppUtils.requestPermissions(a.currentActivity, new String[]{images}, 7);
        }
    }

    /**
     * Fills the query dialog with the item's name, ID card and phone. optString turns missing keys
     * into empty strings.
     */
    private static void queryResident(BaseActivity a, JSONObject item) {
        new ResidentQueryDialog(a.currentActivity, item.optString("name"), item.optString("idCard"),
                item.optString("phone"), null, null);
    }

    /**
     * Add works with or without a selected node and passes level -1 when there is none. Edit,
     * delete and unit all need a node, so they stop when nothing is selected.
     */
    private static void onBuildingMenu(ActivityBuilding a, int id) {
        a.itemMenu.dismiss();
        FamilyNode node = a.selectedItem;
        if (id == R.id.menuAdd) {
            // A new building goes under the selected node; its type limits the types offered.
            new BuildingDialog(a, node == null ? -1 : node.level, new BuildingResponseHandler(a, 2));
        } else if (node == null) {
            return;
        } else if (id == R.id.menuEdit) {
            // For edit, the dialog is given the parent's level, or -1 for a top-level node, and
            // not the node's own level.
            BuildingDialog dialog = new BuildingDialog(a, node.parent == null ? -1 : node.parent.level,
                    new BuildingResponseHandler(a, 3));
            dialog.nameField.setText(node.name);
            // The index into buildingTypes is checked first, so an out-of-range level leaves the
            // spinner's default selection in place.
            if (node.level >= 0 && node.level < dialog.buildingTypes.length) {
                dialog.typeSpinner.selectItem(node.level, dialog.buildingTypes[node.level]);
            }
            // The current name is kept on the dialog along with the text field.
            dialog.buildingName = node.name;
        } else if (id == R.id.menuDel) {
            // The OK button carries tag 3, which ActivityBuilding.onClick sends as a delete.
            AppUtils.showDualButtonMixed(a, R.string.confirm_title, "真的要删除【" + node.name + "】吗？",
                    R.string.alert_btn_cancel, R.string.alert_btn_ok, 3, a);
        } else if (id == R.id.menuUnit) {
            try {
                JSONObject json = new JSONObject();
                json.put("id", node.id);
                AppUtils.showProgress(a.rootActivity);
                // Any reply kind other than 0 to 3 opens UnitDialog with the returned units.
                new JsonRequestTask("Building.gsp?a=unit", json.toString(), new BuildingResponseHandler(a, 4)).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onCarMenu(View v, int id) {
        ActivityCar a = (ActivityCar) ((app.dispatch.ActionHandler) owner).data;
        // The delete confirmation opened further down uses this same listener, so one mode handles
        // both the menu and the confirmation dialog's buttons.
        if (id == R.id.btn1 || id == R.id.btn2) {
            // The delete confirmation.
            AppUtils.dismissTopDialog();
            if (id == R.id.btn2) {
                try {
                    JSONObject json = new JSONObject();
                    // Only the selected car's id is sent.
                    json.put("id", a.carAdapter.getItem(a.selectedPosition).getInt("id"));
                    AppUtils.showProgress(a.rootActivity);
                    // This listener is also the reply callback, so the outcome arrives in
                    // onResponse.
                    new JsonRequestTask("car.gsp?a=del", json.toString(), this).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        a.popupMenu.dismiss();
        if (id == R.id.menuAdd) {
            a.queryByIdCard();
        } else if (id == R.id.menuEdit) {
            // Dispatcher mode 17 handles the dialog's result for the car screen.
            new CarEditDialog(a.currentActivity, new Dispatcher(17, a), a.ownerName,
                    a.carAdapter.getItem(a.selectedPosition));
        } else if (id == R.id.menuDel) {
            JSONObject car = a.carAdapter.getItem(a.selectedPosition);
            // Button tag 0 marks the dialog's buttons, and the click comes back to this listener
            // as btn1 or btn2.
            AppUtils.showDualButtonMixed(a, R.string.confirm_title, "真的要删除车辆【" + car.optString("number") + "】吗？",
                    R.string.alert_btn_cancel, R.string.alert_btn_ok, 0, this);
        }
    }

    private static void onCarOwnerMenu(ActivityCar a, int id) {
        a.popupMenu.dismiss();
        // Both menu items read from the same selected row. A missing rid, fid or name lands in the
        // catch block and shows the JSON error toast.
        JSONObject car = a.carAdapter.getItem(a.selectedPosition);
        try {
            if (id == R.id.menuPerson) {
                Intent intent = new Intent(a, ActivityResidenter.class);
                intent.putExtra("load", true);
                intent.putExtra("id", car.getInt("rid"));
                intent.putExtra("fid", car.getInt("fid"));
                intent.putExtra("name", car.getString("name"));
                a.startActivity(intent);
            } else if (id == R.id.menuFamily) {
                Intent intent = new Intent(a, ActivityMember.class);
                intent.putExtra("fid", car.getInt("fid"));
                intent.putExtra("name", car.getString("name"));
                a.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(a, R.string.jsonError);
        }
    }

    /** Mode 13: the reply to deleting a car; the list is loaded again. */
    @Override
    public void onResponse(JSONObject json) {
        // A null reply shows the generic error. A positive ret opens the error dialog with the
        // reply. Zero or a negative value counts as success.
        ActivityCar a = (ActivityCar) ((app.dispatch.ActionHandler) owner).data;
        if (json == null) {
            AppUtils.showToastRes(a, R.string.error);
            return;
        }
        try {
            int ret = json.getInt("ret");
            if (ret > 0) {
                AppUtils.showErrorDialog(a.rootActivity, ret, json, null);
            } else {
                AppUtils.showToastRes(a, R.string.success);
                a.loadPanel();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(a, R.string.jsonError);
        }
    }
}

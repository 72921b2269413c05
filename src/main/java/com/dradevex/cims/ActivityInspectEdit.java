/*
 * Shows one patrol record (class 0) or visit record (class 1) and switches the screen between a
 * read-only view and an edit form. onCreate reads the launch extras into feature flags and image
 * limits. For a new record it builds submitData locally and passes it to bindRecord, then calls
 * setEditMode(false); for an existing record it posts inspect.gsp?a=load with the record lines
 * hidden. bindRecord looks up and assigns the view fields that setEditMode and the save branch of
 * onClick use, so it must run before either. Images, signatures, QR scans and map screens go
 * through activity result launchers whose callbacks receive this activity.
 */
package com.dradevex.cims;

import app.dispatch.ActionHandler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.widget.NestedScrollView;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import app.ui2.MenuClickListener;
import com.huawei.hms.hmsscankit.ScanKitActivity;

import util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import app.ui2.ActionClickListener2;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.ExtendField;
import app.ui2.ImagePickContract;
import app.ui2.ImageUploadDialog;
import app.ui2.InspectEditCallback;
import app.ui2.InspectEditHandler;
import app.ui2.InspectImagePicker;
import app.ui2.InspectResultHandler;
import app.ui2.JsonRequestTask;
import app.ui2.ScanResultCallback;

import androidx.appcompat.app.ActionBar;

import permission.PermissionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 巡查、走访记录的查看与编辑
public class ActivityInspectEdit extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    public static final int DEFAULT_STATE = 0;

    /**
     * Each flag is set in onCreate from the boolean extra of the same name (gps, sign, sign2,
     * unit, rid, qrcode, clock), defaulting to false. bindRecord uses them to decide which panels
     * to show and wire.
     */
    public boolean gpsEnabled=false, signEnabled=false, sign2Enabled=false, unitEnabled=false, ridEnabled=false, qrcodeEnabled=false, clockEnabled=false;
    // 是否只读（cTypeFilter==100）
    public boolean isReadonly=false, hasPower=false, editAllowed=false;
    // 扩展表单字段的列表：类型、标签、输入框
    public final ArrayList<ExtendField> formFields = new ArrayList<>();
    /**
     * Assigned in bindRecord before showImages runs, because showImages inflates every thumbnail
     * with it.
     */
    public LayoutInflater inflater;
    /**
     * Save and cancel are shown only in edit mode. setEditMode gives them the input visibility,
     * the opposite of the labels.
     */
    public View cancelButton, saveButton;
    /**
     * Delete and edit are shown only in view mode, and setEditMode touches them only when the
     * record is not read-only and editing is allowed.
     */
    public View deleteButton, editButton;
    /**
     * imageButton is also passed to the signature area as its hideButton, so the first image
     * area's add button disappears once a signature exists.
     */
    public View imageButton, image2Button, signButton, sign2Button;
    public View scanButton;                          // 扫码
    public NestedScrollView scrollView;
    /**
     * clockGrid is looked up only when clock records apply (clockEnabled and recordId > 0), so it
     * stays null otherwise.
     */
    public GridLayout imageGrid, image2Grid, signGrid, sign2Grid, clockGrid;
    /**
     * Each label here is paired with an input below. setEditMode shows exactly one of each pair.
     */
    public TextView timeLabel, nameLabel, opTimeText;                            // 时间(timeLabel)、巡查人(nameLabel)、操作时间(opTimeText)
    public TextView buildingLabel, unitLabel, contentLabel, qrcodeText, operText;                        // 地址(buildingLabel)、单位(unitLabel)
    /**
     * The inputs keep an edited flag. The save branch sends time, address and name only when that
     * flag is set.
     */
    public DateEditTextEx timeEdit;
    public EditTextEx nameEdit, contentEdit;               // 走访人(nameEdit)、走访内容(contentEdit)
    /**
     * The address input has its edited flag cleared after bindRecord fills it, so only changes the
     * user makes count as edits.
     */
    public AddressEditView buildingEdit;
    public SpinnerEx unitSpinner;
    /**
     * A caption view is shown in place of its image grid while that area has no images.
     */
    public TextView imageLabel, image2Label, signLabel, sign2Label;
    // 记录ID
    public int recordId=0, communityId=0;
    // 启动参数
    public Intent intent;
    /**
     * This is a boxed Boolean set from the "add" extra. Conditions such as if(isAdd) unbox it.
     */
    public Boolean isAdd=false;            // 是否新增
    // 记录分类class
    public int recordClass=0;                 // 巡查0、走访1
    /**
     * Taken from the "type" extra. It is sent with the load, save and delete requests, used as the
     * action bar title and appended to the upload type, as in "image/<type>".
     */
    public String recordType="";
    /**
     * Set from the "image" and "image2" extras. showImages hides the add button once this count is
     * reached and uses min(limit, 3) grid columns.
     */
    public int imageLimit=0, image2Limit=0;// 两个图片区域的图片数上限
    /**
     * Holds one of "image", "image2", "sign" or "sign2". It is set before the picker or signature
     * screen opens and read later by uploadImage, whose result comes back through a separate
     * callback.
     */
    public String pendingImageType;        // 待上传图片类型（图片、签名）
    /**
     * submitData is the body of the save request and, for a new record, the record that bindRecord
     * displays. data is the record's "data" object, into which collectFormValues writes extended
     * field values.
     */
    public JSONObject submitData, data;
    /**
     * extendFields is copied from AppUtils.dataArray in onCreate. clockRecords is filled from the
     * record's "clock" array and handed to the map screen through the same static field.
     */
    public JSONArray extendFields, clockRecords=null;// 扩展项目定义、打卡记录
    /**
     * Holds four lists indexed by the flag argument of showImages: 0 for images, 1 for the first
     * signature, 2 for the second images and 3 for the second signature.
     */
    public final ArrayList<ArrayList<JSONObject>> imageLists = new ArrayList<>();// 各区域的图片对象
    /**
     * Backs unitSpinner through setupFromList in bindRecord.
     */
    public final ArrayList<JSONObject> unitList = new ArrayList<>();      // 单位列表
    /**
     * searchUnits returns early when the new query equals this value.
     */
    public String lastUnitQuery;

    /**
     * Asks json.gsp for the units that match the query, using the parameters a=unit&q=<encoded
     * query>. The response is handled by an ActionHandler built with the query and code 11.
     * Entering edit mode calls this with the address label text. It does nothing when units are
     * disabled.
     */
    public final void searchUnits(String query) {
        if(!unitEnabled) return;
        // Repeating the last query sends no request.
        if(query.equals(lastUnitQuery)) return;

        try {
            // URL-encoding keeps spaces, ampersands and Chinese text intact in the form
            // parameters, so "A 1" becomes "A+1". Java always supports UTF-8, so the catch below
            // is not reached for this charset.
            String params = "a=unit&q=" + URLEncoder.encode(query, "UTF-8");
            AppUtils.showProgress(this);
            new JsonRequestTask("json.gsp", params, new ActionHandler(this, query, 11, false), true).execute();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 保存表单项目的数据，并验证内容合法性
    public final boolean collectFormValues() throws JSONException {
        if(extendFields==null || data==null) return true;
        int size=formFields.size();
        for(int i=0; i<size; i++) {
            ExtendField field = formFields.get(i);
            // A required field is checked only through its first present widget, tried in the
            // order editText, spinner, idCardView.
            if (field.required) {
                if (field.editText!=null) {
                    if(field.editText.length()==0) {
                        AppUtils.shakeWithMessage(this, field.editText, getString(R.string.please_input, field.label));
                        return false;
                    }
                } else if (field.spinner!=null) {
                    if(field.spinner.length()==0) {
                        AppUtils.shakeWithMessage(this, field.spinner, getString(R.string.please_select, field.label));
                        return false;
                    }
                }
                else if (field.idCardView!=null) {
                    // validate() returns an empty string when the ID number is acceptable.
                    // Otherwise it returns the message shown to the user.
                    String msg = field.idCardView.validate();
                    if(!msg.isEmpty()) {
                        AppUtils.shakeWithMessage(this, field.idCardView, msg);
                        return false;
                    }
                }
            }
            // Only edited widgets are written, so untouched entries in data keep their loaded
            // values.
            if(field.editText!=null) {
                if(field.editText.edited) {
                    // Number fields are stored as Long, and an emptied field is stored as 0 rather
                    // than an empty string. Text that is no valid long is shaken and stops the save.
                    if(field.type!=null && field.type.equals("number")) {
                        if(field.editText.length()>0) {
                            Long number = AppUtils.parseNumberField(this, field.editText, field.label);
                            if (number == null)
                                return false;
                            data.put(field.key, number);
                        } else
                            data.put(field.key, 0);
                    } else
                        data.put(field.key, field.editText.getText());
                }
            }
            else if(field.idCardView!=null) {
                if (field.idCardView.edited) {
                    data.put(field.key, field.idCardView.getText());
                }
            } else if (field.spinner!=null) {
                // A spinner value is stored only once the spinner reports ready. The "multiple"
                // type stores the selected items as JSON, and other types store the displayed
                // text.
                if(field.spinner.ready) {
                    if(field.type.equals("multiple"))
                        data.put(field.key, field.spinner.getSelectedJson());
                    else
                        data.put(field.key, field.spinner.getText());
                }
            }
        }
        return true;
    }

    // 获取图片URL
    public final String buildImageUrl(JSONObject jo) throws JSONException {
        return String.format(Locale.CHINA,
                "%s/cims/image.gsp?fid=%d&id=%d&ts=%d&t=inspect",
                AppUtils.baseUrl,
                recordId,
                jo.getInt("id"),
                jo.getInt("ts")
        );
    }

    public final ActivityResultLauncher cameraLauncher = registerForActivityResult(new ImagePickContract(), new InspectImagePicker(this, 0));
    /**
     * The album picker is started from onRequestPermissionsResult for request code 7. Its result
     * goes to InspectImagePicker with code 1.
     */
    public final ActivityResultLauncher albumLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new InspectImagePicker(this, 1));
    /**
     * The signature screen's result goes to ScanResultCallback with code 2.
     */
    public final ActivityResultLauncher signLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ScanResultCallback(this, 2));
    /**
     * Opens the signature screen with the given title. For the first signature ("sign") it first
     * warns that photos can no longer be added to the first image area, which matches how
     * showImages hides that area's add button once a signature exists.
     */
    public final void launchSign(String type, String caption) {
        if(type.equals("sign"))
            AppUtils.showToastMessage(currentActivity,recordClass==1? "签名后不能上传走访照片": "签名后不能上传整改前照片");
        pendingImageType=type;
        Intent signIntent = new Intent(this, ActivitySign.class);
        signIntent.putExtra("title", caption);
        signLauncher.launch(signIntent);
    }
    /**
     * Results of ScanKitActivity go to ScanResultCallback with code 0.
     */
    public final ActivityResultLauncher scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ScanResultCallback(this, 0));
    /**
     * Both map screens, the track view and the clock-in view, return through InspectResultHandler.
     */
    public final ActivityResultLauncher mapLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new InspectResultHandler(this));

    // 图片控件：查看大图、删除图片
    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Clicks that AppUtils.isDuplicateClick reports for this id are dropped before any branch
        // runs.
        if (AppUtils.isDuplicateClick(id)) return;

        switch(id) {
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                break;
            // Sends the delete request with the record id and type. The response goes to
            // InspectEditHandler.
            case R.id.btn2: {
                // 删除记录
                JSONObject jo = new JSONObject();
                try {
                    jo.put("id", recordId);
                    jo.put("type", recordType);
                    AppUtils.showProgress(currentActivity);
                    new JsonRequestTask("inspect.gsp?a=delete", jo.toString(), new InspectEditHandler(this)).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(rootActivity, R.string.error);
                }
                break;
            }
            // The action bar pencil and the edit button do the same thing. They start a unit
            // search from the address label, switch to edit mode (the argument false means
            // editable) and scroll to the top.
            case R.id.btnMainMenu:
            case R.id.btnEdit:
                searchUnits(buildingLabel.getText().toString());
                setEditMode(false);
                scrollView.fullScroll(View.FOCUS_UP);
                break;
            // The tag is the image's JSON object, set by showImages. It supplies id and ts for the
            // full-size address.
            case R.id.imageView:
                try {
                    Intent intent1 = new Intent(rootActivity, ActivityPhoto.class);
                    intent1.putExtra("url", buildImageUrl((JSONObject) v.getTag()));
                    intent1.putExtra("title", "巡查走访照片");
                    rootActivity.startActivity(intent1);
                } catch (JSONException e) {
                    Log.e("Err", e.toString());
                }
                break;
            case R.id.btnCancel:
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSave:  // 保存
                // 验证内容、提交数据
                if (nameEdit.length() == 0) {
                    AppUtils.shakeWithResMessage(this, nameEdit, R.string.inputPrompt);
                    break;
                }
                if (timeEdit.length() == 0) {
                    AppUtils.shakeWithResMessage(this, timeEdit, R.string.inputPrompt);
                    break;
                }
                if (buildingEdit.length() == 0) {
                    AppUtils.shakeWithMessage(this, buildingEdit, getString(R.string.please_input, buildingEdit.getHint()));
                    break;
                }
                if(recordClass==1) {
                    if (contentEdit.length() == 0) {
                        AppUtils.shakeWithMessage(this, contentEdit, getString(R.string.please_input, contentEdit.getHint()));
                        break;
                    }
                }
                try {
                    // Base fields are added only when every extended field has passed and been
                    // collected.
                    if (collectFormValues()) {
                        submitData.put("id", recordId);
                        submitData.put("type", recordType);
                        // Time, address, name and content are added only when edited. The unit is
                        // sent whenever units are enabled and the spinner is ready.
                        if (timeEdit.edited) submitData.put("time", timeEdit.getText());
                        if (buildingEdit.edited) submitData.put("building", buildingEdit.getText());
                        if(unitEnabled && unitSpinner.ready)
                            submitData.put("unit", unitSpinner.getText());
                        if (nameEdit.edited) submitData.put("name", nameEdit.getText());
                        if(recordClass==1 && contentEdit.edited) submitData.put("record", contentEdit.getText());
                        // The last known position is attached only to a new record (recordId 0),
                        // as [longitude, latitude].
                        if(gpsEnabled && recordId==0) {
                            JSONArray arr = new JSONArray();
                            arr.put(AppUtils.lastLongitude);
                            arr.put(AppUtils.lastLatitude);
                            submitData.put("gps", arr);
                        }
                        Log.d("提交", submitData.toString());
                        AppUtils.showProgress(this);
                        new JsonRequestTask("inspect.gsp?a=modify", submitData.toString(), new InspectResultHandler(this)).execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnDelete:    // 删除
                // Only asks for confirmation. This activity is passed as the dialog's listener,
                // with 1 as the dialog's code.
                AppUtils.showDualButtonMixed(this, R.string.alert_delete_title, "真的要删除本记录吗？",
                        R.string.alert_btn_cancel, R.string.alert_btn_ok, 1, this);
                break;
            // Opens the track map with power false and type 3. The clock records travel through
            // the static AppUtils.dataArray, which replaces whatever onCreate read from it as
            // extendFields.
            case R.id.btnMap: {   // 打卡轨迹
                Intent intent = new Intent(this, ActivityMap.class);
                intent.putExtra("id", recordId);
                intent.putExtra("power", false);
                intent.putExtra("url", "inspect.gsp?a=map");
                intent.putExtra("name", AppUtils.userFullName + "的打卡轨迹");
                intent.putExtra("type", 3);
                AppUtils.dataArray = clockRecords;
                mapLauncher.launch(intent);
                break;
            }
            // Opens the clock-in map. Power is true only when the record's uin equals the
            // signed-in user. If submitData has no uin, the resulting JSONException is only logged
            // and no screen opens.
            case R.id.btnClock: {
                Intent intent = new Intent(this, ActivityMap.class);
                try {
                    int uin = submitData.getInt("uin");
                    intent.putExtra("id", recordId);
                    intent.putExtra("power", uin == AppUtils.sessionUserId);
                    intent.putExtra("url", "inspect.gsp?a=clock");
                    intent.putExtra("name", AppUtils.userFullName + "的打卡位置");
                    intent.putExtra("type", 1);
                    mapLauncher.launch(intent);
                } catch (JSONException e) {
                    Log.e("Err", e.toString());
                }
                break;
            }
            // 选择拍照或相册
            case R.id.btnImage:
                // The area is recorded before the source dialog appears. After permission is
                // granted, onRequestPermissionsResult starts the camera for request 4 or the album
                // for request 7.
                pendingImageType = "image";
                AppUtils.showDualButtonAlert(this, R.string.alert_title_prompt, R.string.selectSourceType, R.string.camera, R.string.album, 0, new MenuClickListener(29, this));
                break;
            case R.id.btnImage2:
                pendingImageType = "image2";
                AppUtils.showDualButtonAlert(this, R.string.alert_title_prompt, R.string.selectSourceType, R.string.camera, R.string.album, 0, new MenuClickListener(29, this));
                break;
            case R.id.btnSign:
                // The first signature is captioned as the inspected person's and the second as the
                // inspector's.
                launchSign("sign", "被检查人签名");
                break;
            case R.id.btnSign2:
                launchSign("sign2", "检查人签名");
                break;
            case R.id.btnScan:      // 扫码
                // Opens ScanKitActivity. The scan result comes back through scanLauncher.
                Intent intent = new Intent(this, ScanKitActivity.class);
                scanLauncher.launch(intent);
                break;
            default:
                break;
        }
    }

    // 图片控件：删除图片
    @Override
    public final boolean onLongClick(View v) {
        // Only image views receive this listener, and showImages attaches it only in areas whose
        // images may be removed. The confirmation passes the image's JSON to ActionClickListener2
        // with code 1.
        int type = v.getId();
        if(type==R.id.imageView) {
            JSONObject jo=(JSONObject)v.getTag();
            AppUtils.showDualButtonMixed(this, R.string.confirm_title, "确定删除选择的图片吗？",
                    R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
                    new ActionClickListener2(this,jo, 1));
        }
        // Returning true consumes the long press, so the click is not delivered on release and
        // the photo viewer does not open over the confirmation.
        return true;
    }

    // 显示、设置图片列表数据
    public final void showImages(int flag, TextView caption, GridLayout grid, View hideButton, View addButton, int limit) throws JSONException{
        // Rebuilds the grid for imageLists.get(flag) from scratch. For example, a limit of 3 on a
        // screen 1080 px wide at density 3 gives (1080 − 90) / 3 − 4 = 326 px square tiles, and a
        // limit of 2 gives 491 px tiles.
        final int padding=2;
        int columns=Math.min(limit, 3);
        // The display metrics are filled on first use and kept in the static AppUtils field for
        // later calls.
        if (AppUtils.displayMetrics == null) {
            AppUtils.displayMetrics = new DisplayMetrics();
            currentActivity.getWindowManager().getDefaultDisplay().getMetrics(AppUtils.displayMetrics);
        }
        // 按列数平分屏幕宽度（扣除边距）
        int width=(int) ((AppUtils.displayMetrics.widthPixels - AppUtils.getDensity(currentActivity) * 30.0F) / columns - 4.0F);
        final ArrayList<JSONObject> list=imageLists.get(flag);
        grid.removeAllViews();
        grid.setColumnCount(columns);

        if(!list.isEmpty()) {
            grid.setVisibility(View.VISIBLE);
            caption.setVisibility(View.GONE);

            for (int i = 0; i < list.size(); i++) {
                JSONObject jo = list.get(i);
                // 查看大图
                ImageView imageView = (ImageView) inflater.inflate(R.layout.inspect_image, null);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setTag(jo);
                Glide.with(this).load(buildImageUrl(jo)).into(imageView);
                // Areas with more than one image get square cropped tiles. Single-image areas such
                // as signatures span the full width and keep their aspect ratio.
                if(limit>1) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                imageView.setOnClickListener(this);

                // 图片2，或尚无签名时的首个图片区域，可长按删除
                if (flag==2 || flag==0 && imageLists.get(1).isEmpty()) {
                    imageView.setOnLongClickListener(this);
                }
                grid.addView(imageView);
            }

            // The add button shows while the count is below the limit. With a limit of 3, two
            // images keep it visible and three hide it.
            if (addButton != null) {
                addButton.setVisibility(list.size() < limit ? View.VISIBLE : View.GONE);
            }
            // For the first signature area this hides the first image area's add button as soon as
            // a signature exists.
            if (hideButton != null) {
                hideButton.setVisibility(View.GONE);
            }
        }
        else {
            // With no images the buttons are left as they were, and only the grid and caption swap
            // visibility.
            grid.setVisibility(View.GONE);
            caption.setVisibility(View.VISIBLE);
        }
    }

    // 根据设置控件的编辑/显示状态
    // 隐藏标题，并设置内容为可编辑状态(底色)
    public final void setEditMode(boolean readonly) {
        int visibleTitle=readonly? View.VISIBLE: View.GONE;
        int visibleInput=readonly? View.GONE: View.VISIBLE;
        timeLabel.setVisibility(visibleTitle);
        timeEdit.setVisibility(visibleInput);
        nameLabel.setVisibility(visibleTitle);
        nameEdit.setVisibility(visibleInput);
        // 地址、单位
        buildingLabel.setVisibility(visibleTitle);
        buildingEdit.setVisibility(visibleInput);
        if(unitEnabled) {
            unitLabel.setVisibility(visibleTitle);
            unitSpinner.setVisibility(visibleInput);
        }

        // 走访内容
        if(recordClass==1) {
            contentLabel.setVisibility(visibleTitle);
            contentEdit.setVisibility(visibleInput);
        }
        // editAllowed is set only from hasPower in onCreate, so these buttons are touched only for
        // users with power.
        if(!isReadonly && editAllowed) {
            // 删除、修改
            deleteButton.setVisibility(visibleTitle);
            deleteButton.setEnabled(hasPower);
            editButton.setVisibility(visibleTitle);
            editButton.setEnabled(hasPower);
        }
        // 保存、取消
        cancelButton.setVisibility(visibleInput);
        saveButton.setVisibility(visibleInput);

        // Clears the background of every untagged child in each row of R.id.lines, so tagged views
        // keep theirs. Every child of lines must be a ViewGroup, or the cast fails.
        if(!readonly) {
            ViewGroup lines=findViewById(R.id.lines);
            int lineCount=lines.getChildCount();
            for(int i=0; i<lineCount; i++) {
                ViewGroup line= (ViewGroup) lines.getChildAt(i);
                int count=line.getChildCount();
                for (int j=0; j<count; j++) {
                    View v=line.getChildAt(j);
                    if(v.getTag()==null)
                        v.setBackgroundResource(0);
                }
            }

            // A visit tied to a unit keeps the address and unit locked, because those values came
            // with the unit.
            if(recordClass==1 && ridEnabled) {
                buildingEdit.setEnabled(false);
                unitSpinner.setEnabled(false);
            }
            findViewById(R.id.name2).setBackgroundResource(R.drawable.bg_edit);
            findViewById(R.id.remark).setBackgroundResource(R.drawable.bg_edit);
            // 扩展信息
            if(hasPower) {
                int size=formFields.size();
                for(int i=0; i<size; i++) {
                    ExtendField field=formFields.get(i);
                    field.labelView.setVisibility(visibleTitle);
                    if(field.editText!=null)
                        field.editText.setVisibility(visibleInput);
                    if(field.spinner!=null) {
                        field.spinner.setVisibility(visibleInput);
                    }
                    if(field.idCardView!=null){
                        field.idCardView.setVisibility(visibleInput);
                    }
                }
                ViewGroup extendInfo=(ViewGroup)findViewById(R.id.extendInfo);
                int childCount=extendInfo.getChildCount();
                for(int i=0; i<childCount; i++) {
                    View v=extendInfo.getChildAt(i);
                    v.setBackgroundResource(0);
                }
            }
        }
    }

    // 上传图片或签名
    public final void uploadImage(Bitmap bitmap) {
        // A null bitmap or a missing pending type only shows a toast.
        if (bitmap != null && pendingImageType != null) {
            // GPS is requested only for the first image area and the first signature, and only
            // when gpsEnabled is set. For example, "image2" never uses GPS.
            Boolean useGps = gpsEnabled && pendingImageType.equals("sign") || gpsEnabled && pendingImageType.equals("image");
            // The upload is keyed by recordId under the parameter name "fid". The type string
            // combines area and record type, for example "sign/<recordType>". The response goes to
            // InspectEditHandler.
            new ImageUploadDialog(currentActivity, recordId, "fid", "inspect", bitmap, pendingImageType + "/" + recordType, 1920, 1080, "", Boolean.TRUE, useGps,
                    new InspectEditHandler(this));
            return;
        }
        AppUtils.showToastMessage(this, "无效的图片");
    }

    // 解析记录并填充界面
    public final void bindRecord(JSONObject jo) throws JSONException {
        // Assigned first because showImages, called later in this method, needs inflater.
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        inflater = getLayoutInflater();

        if(recordClass==1) {
            ((TextView)findViewById(R.id.title)).setText("走访信息");
            ((TextView)findViewById(R.id.labTime)).setText("走访时间");
            ((TextView)findViewById(R.id.labName)).setText("走访人");
        }

        // 扩展录入，按数据动态创建
        if(jo.has("data")) {
            // The extended form is built only when a field definition list also exists, and it
            // receives formFields, which collectFormValues and setEditMode later iterate. When jo
            // has no "data" key, extendInfo is left as the layout defines it.
            this.data = jo.getJSONObject("data");
            if(this.extendFields!=null && this.data!=null) {
                // 动态创建表单
                LinearLayout extendInfo=findViewById(R.id.extendInfo);
                if(extendInfo!=null) {
                    AppUtils.buildEditForm(currentActivity, inflater, extendInfo, formFields, extendFields, this.data, this, false);
                }
            } else
                findViewById(R.id.extendInfo).setVisibility(View.GONE);
        }

        timeLabel=findViewById(R.id.timeTxt);
        timeEdit = (DateEditTextEx) findViewById(R.id.time);
        if (jo.has("time")) {
            String time=jo.getString("time");
            timeLabel.setText(time);
            timeEdit.setText(time);
        }
        else {
            timeLabel.setText("");
            // A new record shows an empty label and defaults the input to the current date.
            timeEdit.setText(AppUtils.formatDate(System.currentTimeMillis()));
        }
        nameLabel=findViewById(R.id.nameTxt);
        nameEdit = (EditTextEx) findViewById(R.id.name);
        if (jo.has("name")) {
            String name=jo.getString("name");
            nameLabel.setText(name);
            nameEdit.setText(name);
        } else {
            nameLabel.setText("");
            nameEdit.setText(AppUtils.userFullName);
        }
        // For a visit tied to a unit, name2 gets the rid appended, so "Unit" with rid 12 shows
        // "Unit（#12）". All other records hide the name2 and remark rows.
        if(recordClass==1 && ridEnabled) {
            // name2 后附（#rid）
            if(jo.has("name2")) {
                TextView name2=(TextView)findViewById(R.id.name2);
                String text=jo.getString("name2");
                if(jo.has("rid"))
                    text += String.format(Locale.CHINA, "（#%d）", jo.getInt("rid"));
                name2.setText(text);
            }
            if (jo.has("remark")) {
                TextView remark=findViewById(R.id.remark);
                remark.setText(jo.getString("remark"));
            }
        } else {
           findViewById(R.id.name2).setVisibility(View.GONE);
           findViewById(R.id.txtName2).setVisibility(View.GONE);
           findViewById(R.id.remarkLine).setVisibility(View.GONE);
        }
        if (jo.has("cid")) {
            TextView community=findViewById(R.id.community);
            // The community id is shown by name through AppUtils.communityName. Without a "cid"
            // key both of its views are hidden.
            community.setText(AppUtils.communityName(jo.getInt("cid")));
        } else {
            findViewById(R.id.txtCid).setVisibility(View.GONE);
            findViewById(R.id.community).setVisibility(View.GONE);
        }

        buildingLabel=findViewById(R.id.buildingTxt);
        buildingEdit=findViewById(R.id.building);
        // Both flags are set before the text is filled in.
        buildingEdit.showKeyboard=true;
        buildingEdit.percentMode=false;
        if (jo.has("building")) {
            String building=jo.getString("building");
            buildingLabel.setText(building);
            buildingEdit.setText(building);
        }
        buildingEdit.setCallback(new InspectEditHandler(this));
        // The flag is cleared after the programmatic setText, so saving sends the address only
        // after a user change.
        buildingEdit.edited=false;

        unitLabel=findViewById(R.id.unitTxt);
        unitSpinner=(SpinnerEx)findViewById(R.id.unit);
        if(unitEnabled) {
            // The spinner shows unitList. Its changes go to ScanResultCallback with code 1.
            unitSpinner.setupFromList(this, unitList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            unitSpinner.setReadonly(false);
            unitSpinner.setCallback(new ScanResultCallback(this, 1));

            if (jo.has("unit")) {
                String unit=jo.getString("unit");
                unitLabel.setText(unit);
                unitSpinner.setText(unit);
            }
        } else {
            findViewById(R.id.unitLine).setVisibility(View.GONE);
        }

        //////////////////////////////////// 走访内容
        if(recordClass==0)
            findViewById(R.id.contentLine).setVisibility(View.GONE);
        else {
            contentLabel=findViewById(R.id.contentTxt);
            contentEdit=findViewById(R.id.content);
            if (jo.has("record")) {
                String recdoc=jo.getString("record");
                contentLabel.setText(recdoc);
                contentEdit.setText(recdoc);
            }
        }

        //////////////////////////////////// 扫码
        if(qrcodeEnabled && !isAdd){
            qrcodeText=findViewById(R.id.qrcode);
            scanButton=findViewById(R.id.btnScan);
            if (jo.has("qrcode")) {
                qrcodeText.setText("✔️");
                scanButton.setVisibility(View.GONE);
            } else {
                scanButton.setOnClickListener(this);
            }
        } else {
            findViewById(R.id.qrcodeLine).setVisibility(View.GONE);
        }

        /////////////////////////////////// 打卡
        if(clockEnabled && recordId>0) {
            clockGrid = findViewById(R.id.clockList);
            clockGrid.removeAllViews();
            if(jo.has("clock")) {
                clockRecords=jo.getJSONArray("clock");
                for(int i=0; i<clockRecords.length(); i++) {
                    View view=inflater.inflate(R.layout.item_clock, null);
                    TextView timerText=view.findViewById(R.id.timer);
                    long timer= clockRecords.getJSONObject(i).getLong("timer");
                    // Each clock time is stored in seconds, so it is multiplied by 1000 before
                    // formatting. For example, 60 becomes 60000 ms.
                    timerText.setText(AppUtils.formatDateTime(timer*1000L));
                    clockGrid.addView(view);
                }
            }
            View btnMap=findViewById(R.id.btnMap);
            View btnClock=findViewById(R.id.btnClock);
            // 仅记录本人可打卡
            if(jo.has("uin") && jo.getInt("uin")==AppUtils.sessionUserId) {
                btnClock.setOnClickListener(this);
            } else {
                btnClock.setVisibility(View.GONE);
            }
            btnMap.setOnClickListener(this);
        } else {
            findViewById(R.id.clockPanel).setVisibility(View.GONE);
        }

        //////////////////////////////////// 图片
        imageButton=findViewById(R.id.btnImage);
        imageButton.setOnClickListener(this);
        imageLabel=findViewById(R.id.imageTxt);
        imageGrid=findViewById(R.id.image);
        // The first image area passes no hideButton.
        showImages(0, imageLabel, imageGrid, null, imageButton, imageLimit);
        // 图片2
        image2Button=findViewById(R.id.btnImage2);
        image2Grid=findViewById(R.id.image2);
        // The second image area exists only for patrols. Visits hide its card.
        if(recordClass==0) {
            image2Button.setOnClickListener(this);
            image2Label=findViewById(R.id.image2Txt);
            showImages(2, image2Label, image2Grid, null, image2Button, image2Limit);
        }
        else {
            findViewById(R.id.image2Card).setVisibility(View.GONE);
        }
        //////////////////////////// 签名
        signButton=findViewById(R.id.btnSign);
        signGrid=findViewById(R.id.sign);
        if(signEnabled) {
            signButton.setOnClickListener(this);
            signLabel=findViewById(R.id.signTxt);
            // A signature area holds at most one image and has no add button. Passing imageButton
            // hides it once this area has an image.
            showImages(1, signLabel, signGrid, imageButton, null, 1);
        } else {
            findViewById(R.id.signCard).setVisibility(View.GONE);
        }
        // 签名2
        sign2Button =findViewById(R.id.btnSign2);
        sign2Grid=findViewById(R.id.sign2);
        if(sign2Enabled) {
            sign2Button.setOnClickListener(this);
            sign2Label=findViewById(R.id.sign2Txt);
            showImages(3, sign2Label, sign2Grid, null, null, 1);
        } else {
            findViewById(R.id.sign2Card).setVisibility(View.GONE);
        }
        //////////////////////////////
        // 走访
        if(recordClass==1) {
            ((TextView)findViewById(R.id.imageCaption)).setText("走访照片");
            if(signEnabled)
                ((TextView)findViewById(R.id.signCaption)).setText("被走访人签名");
            if(sign2Enabled)
                ((TextView)findViewById(R.id.sign2Caption)).setText("走访人签名");
        }

        // 操作人、操作时间
        operText=findViewById(R.id.oper);
        if (jo.has("oper")) {
            String oper=jo.getString("oper");
            operText.setText(oper);
        }
        opTimeText =findViewById(R.id.opTime);
        if (jo.has("timer")) {
            // timer is in seconds and is converted to milliseconds for formatting.
            String timer=AppUtils.formatDateTime(jo.getLong("timer")*1000);
            opTimeText.setText(timer);
        }

        // 新增时不能上传图片
        if(isAdd) {
            imageButton.setVisibility(View.GONE);
            image2Button.setVisibility(View.GONE);
            signButton.setVisibility(View.GONE);
            sign2Button.setVisibility(View.GONE);
            findViewById(R.id.image2Card).setVisibility(View.GONE);
            findViewById(R.id.signCard).setVisibility(View.GONE);
            findViewById(R.id.sign2Card).setVisibility(View.GONE);
            imageLabel.setText("注意：新建记录保存后方可上传图片、签名！");
        }
        deleteButton=findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
        editButton=findViewById(R.id.btnEdit);
        editButton.setOnClickListener(this);

        // This runs after the per-panel setup above, so read-only mode overrides any upload button
        // those steps made visible.
        if(isReadonly || !editAllowed) {
            // 仅查看
            imageButton.setVisibility(View.GONE);
            image2Button.setVisibility(View.GONE);
            signButton.setVisibility(View.GONE);
            sign2Button.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        }
        // Save and cancel are always wired here. setEditMode decides when they are visible.
        cancelButton=findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        saveButton=findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.dismissTopDialog();
        if(requestCode==4 || requestCode==7) {
            // 相册或拍照图片
            if (PermissionUtil.isGranted(currentActivity, permissions, grantResults)) {
                if(requestCode==4)
                    cameraLauncher.launch("image/*");
                else
                    albumLauncher.launch("image/*");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_edit);
        CommonUtils.getInstance().addOverlay(this);

        // 读取启动参数
        isReadonly = AppUtils.cTypeFilter==100;
        intent = getIntent();
        hasPower = intent.getBooleanExtra("power", false);
        recordId = intent.getIntExtra("id", 0);
        communityId = intent.getIntExtra("cid", 0);
        isAdd = intent.getBooleanExtra("add", false);
        recordClass = intent.getIntExtra("class", 0);
        recordType = intent.getStringExtra("type");
        imageLimit = intent.getIntExtra("image", 0);
        image2Limit = intent.getIntExtra("image2", 0);
        signEnabled = intent.getBooleanExtra("sign", false);
        sign2Enabled = intent.getBooleanExtra("sign2", false);
        gpsEnabled = intent.getBooleanExtra("gps", false);
        unitEnabled = intent.getBooleanExtra("unit", false);
        ridEnabled = intent.getBooleanExtra("rid", false);
        qrcodeEnabled = intent.getBooleanExtra("qrcode", false);
        clockEnabled = intent.getBooleanExtra("clock", false);

        // editAllowed follows hasPower and nothing else in this class.
        if(hasPower) editAllowed=true;

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Users who may edit get the action bar variant with a button, which is given a pencil
            // icon below and routes to the edit branch of onClick.
            if (isReadonly || !editAllowed) {
                actionBar.setCustomView(R.layout.action_bar);
            } else {
                // 显示“编辑”按钮
                actionBar.setCustomView(R.layout.action_bar_with_btn);
            }
            final View custom=actionBar.getCustomView();
            if (custom != null) {
                final TextView title = custom.findViewById(R.id.title);
                title.setText(recordType);
                final TextView subTitle = actionBar.getCustomView().findViewById(R.id.subTitle);
                // The subtitle joins the user's full name and the current community name with "@".
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitle);

                if(!isReadonly && editAllowed) {
                    final ImageView btnMainMenu = custom.findViewById(R.id.btnMainMenu);
                    btnMainMenu.setImageResource(R.drawable.ic_pencil_square);
                    btnMainMenu.setOnClickListener(this);
                }
                View btnBack = custom.findViewById(R.id.btnBack);
                btnBack.setOnClickListener(this);
            }
        }

        // The caller must place the field definitions in AppUtils.dataArray before starting this
        // screen. The btnMap branch later overwrites that static field.
        extendFields=AppUtils.dataArray;
        // All four lists must exist before showImages runs, because it indexes lists 0 to 3 and
        // reads list 1 when deciding long-press deletion.
        for(int i=0; i<4; i++)
            imageLists.add(new ArrayList<>());

        // A new record starts with the current date, the current user as name and operator, the
        // current time in seconds and an empty data object. For visits tied to a unit, rid, name2,
        // building, unit and remark are copied from the "data" extra's JSON.
        if (isAdd) {
            submitData = new JSONObject();
            try {
                submitData.put("time", AppUtils.formatDate(System.currentTimeMillis()));
                submitData.put("name", AppUtils.userFullName);
                submitData.put("oper", AppUtils.userFullName);
                submitData.put("timer", System.currentTimeMillis()/1000);
                submitData.put("data", new JSONObject());
                if(recordClass==1 && ridEnabled) {
                    // 走访单位：rid,name2,building,unit,remark
                    String text = intent.getStringExtra("data");
                    JSONObject jo = new JSONObject(text);
                    if(jo.has("rid"))
                        submitData.put("rid", jo.getInt("rid"));
                    if(jo.has("name2"))
                        submitData.put("name2", jo.getString("name2"));
                    if(jo.has("building"))
                        submitData.put("building", jo.getString("building"));
                    if(jo.has("unit"))
                        submitData.put("unit", jo.getString("unit"));
                    if (jo.has("remark")) {
                        submitData.put("remark", jo.getString("remark"));
                    }
                }
                // The locally built record is bound directly and opened in edit mode, with no
                // request made.
                bindRecord(submitData);
                setEditMode(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject jo = new JSONObject();
            try {
                jo.put("id", recordId);
                if(communityId>0)
                    jo.put("cid", communityId);
                jo.put("type", recordType);

                // For an existing record the rows stay hidden while loading. The request carries
                // id, type, and cid only when it is positive, and InspectEditCallback with code 1
                // handles the response.
                findViewById(R.id.lines).setVisibility(View.GONE);
                AppUtils.showProgress(currentActivity);
                new JsonRequestTask("inspect.gsp?a=load", jo.toString(), new InspectEditCallback(this, 1)).execute();
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }
}

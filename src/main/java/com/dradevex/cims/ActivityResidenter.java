/*
 * Shows one resident's record and the actions on it. onCreate builds the page and enables or hides
 * editing controls from the session's permissions and the server config. When the launching Intent
 * carries load=true, it posts a load request whose response goes to ResponseHandler. bindResident
 * copies a resident JSON object into the text views, while refreshExtendInfo, refreshTags,
 * refreshAddresses and refreshNotes rebuild their sections from extendArray/extendValues and the
 * notes, addresses, tags and pendingTags lists, so those must be filled before each refresh. Every
 * click lands in onClick; destructive actions first store their target in a selected* field and
 * open a confirm dialog, whose confirm button returns to onClick as btn2. Requests run through
 * JsonRequestTask behind a progress indicator, and their results, like the launchers' results, go
 * to helper callbacks built with this activity and a mode number.
 */
package com.dradevex.cims;

import app.dispatch.ActionHandler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.huawei.hms.hmsscankit.ScanKitActivity;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.AddNoteDialog;
import app.ui2.AddressDialog;
import app.ui2.ServerConfig;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.FamilyMemberDialog;
import app.ui2.ImageListDialog;
import app.ui2.ImagePickContract;
import app.ui2.ImageUploadDialog;
import app.ui2.JsonRequestTask;
import app.ui2.MenuBinder;
import app.ui2.MenuPopup;
import app.ui2.PickerDialog;
import app.ui2.ResidenterActionListener;
import app.ui2.ResidenterCallback;
import app.ui2.ResidenterCallback2;
import app.ui2.ResidenterHandler;
import app.ui2.ResidenterImagePicker;
import app.ui2.ResidenterSaveCallback;
import app.ui2.ResidentRequestHandler;
import app.ui2.ResponseHandler;
import app.ui2.TagMenuBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionUtil;

/**
 * The activity is its own click listener, so every clickable view on the page and in its popups is
 * dispatched in onClick by view id. Its fields are public, which lets the helper callback classes
 * constructed with this activity read and change its state.
 */
public class ActivityResidenter extends BaseActivity implements View.OnClickListener {
    /**
     * Fallback for the id and fid Intent extras when the launching Intent omits them, so an
     * unloaded page keeps residentId and fid at 0.
     */
    public static final int DEFAULT_ID = 0;

    public int residentId;//居民ID
    public int fid; //户ID
    /**
     * Server id of the resident's photo, set from the "photo" key in bindResident. While it is 0
     * the show-photo button stays disabled, and it is the id togglePhoto puts into the image URL.
     */
    public int photoId;
    /**
     * Filled by togglePhoto each time the photo is shown, and passed to ActivityPhoto when the
     * image is tapped; it stays empty until the first toggle.
     */
    public String photoUrl = "";
    public String residentName = ""; //当前居民姓名
    /**
     * Computed once in onCreate: true only when AppUtils.cTypeFilter is below 100 and
     * AppUtils.hasPermission accepts the value checked there.
     */
    public boolean addressEditable;

    public TextView communityText;
    public TextView uploadPhotoView;
    public TextView showPhotoButton;
    public TextView openIdText;
    /**
     * The open-id button and clear icon are looked up only when server config enables open-id
     * binding and stay null otherwise; bindResident touches them only under the same flag.
     */
    public TextView openIdButton;
    public ImageView openIdClearImage;

    public TextView groupText;
    public TextView fidText;
    public TextView ridText;
    public TextView typeText;
    public TextView householderText;
    public TextView relationText;
    public TextView nameText;
    public TextView genderText;
    public TextView ageText;
    public TextView ageTypeText;
    public TextView birthdayText;
    public ViewGroup deathdayLine;
    public TextView yearText;
    public TextView deathdayText;
    public TextView idCardText;
    public TextView originText;
    public TextView registerText;
    public TextView nationText;
    public TextView activeText;
    public TextView eduText;
    public TextView maritalText;
    public TextView buildingText;
    public TextView unitText;
    public TextView addressText;
    public TextView workunitText;
    public TextView workText;
    public TextView fatherText;
    public TextView motherText;
    public TextView spouseText;
    public TextView spouseHisText;
    public TextView phoneText;
    public TextView createText;
    public TextView destroyText;
    public TextView labDestroyText;
    public TextView diseaseText;
    public TextView remarkText;
    public TextView contactsText;
    public TextView telText;
    public TextView relaText;
    public TextView bbUnitText;
    public TextView bbLiableText;
    public TextView bbPhoneText;
    public TextView kinsfolkView; //亲戚按钮

    public ImageView photoImage;
    public ImageView statusImage;
    public FlowLayout tagsLayout;
    public Button callButton;
    public Button tagButton;
    public MenuPopup mainMenu;
    /**
     * Target of a pending address confirmation: onClick copies it from the tapped button's tag and
     * reads it back when the confirm button (btn2) arrives.
     */
    public JSONObject selectedAddress;
    /**
     * Note awaiting confirmation or edit, copied from the tag of the tapped edit or delete button.
     */
    public JSONObject selectedNote;
    public JSONObject extraInfo;
    /**
     * Tag name read when the confirm button arrives with action id 1 (tag removal).
     */
    public String selectedTag;
    /**
     * Raw lists: notes and addresses hold JSONObject items and tags and pendingTags hold String
     * items, matching the casts in the refresh methods.
     */
    public final ArrayList notes = new ArrayList(); //已经加载的标注列表
    public final ArrayList addresses = new ArrayList(); //已经加载的地址列表
    public final ArrayList tags = new ArrayList(); //标签
    public final ArrayList pendingTags = new ArrayList(); //待提交的标签
    /**
     * Built lazily on the first btnTag click and cleared by refreshTags, so it is rebuilt whenever
     * the tag lists change.
     */
    public MenuPopup tagMenu;
    public ResidenterActionListener tagMenuCallback; //标签列表动作监听器

    /**
     * Field template from the server config's "resident" node. It is null when missing or empty,
     * and refreshExtendInfo hides the section whenever this or extendValues is null.
     */
    public JSONArray extendArray;  // 保存和展示扩展信息用
    /**
     * Extension values keyed by field name; openEditor also copies them into residentJson under
     * "extend" before opening the editor.
     */
    public JSONObject extendValues;

    /**
     * Launchers are registered as field initializers because AndroidX requires
     * registerForActivityResult to be called before the activity is started. The four picker
     * callbacks are built with different mode numbers (2, 3, 4, 5) and are launched from
     * onRequestPermissionsResult.
     */
    public final ActivityResultLauncher imagePickLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ResidenterImagePicker(this, 2)); //image picker
    public final ActivityResultLauncher documentPickLauncher = registerForActivityResult(new ImagePickContract(), new ResidenterImagePicker(this, 3));
    /**
     * Flipped only by togglePhoto; it tells the next call whether to hide or show the photo.
     */
    public boolean photoVisible = false; //照片是否被打开

    public Intent launchIntent; //启动本页面的Intent
    /**
     * Full resident record. openEditor and the menuInOut case read it without a null check, and
     * openEditor, menuHouse and menuInOut hand it on through the static AppUtils.settingsJson, so
     * it must be set before those actions are used.
     */
    public JSONObject residentJson; //居民所有信息

    /**
     * Results from the editor go to ResidenterCallback2. The in/out screen and the scanner share
     * ResidenterHandler under modes 2 and 1.
     */
    public final ActivityResultLauncher editResidentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResidenterCallback2(this)); //编辑居民资料
    public final ActivityResultLauncher inOutLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResidenterHandler(this, 2)); //流出
    public final ActivityResultLauncher imagePickLauncher2 = registerForActivityResult(new ActivityResultContracts.GetContent(), new ResidenterImagePicker(this, 4)); //居民照片
    public final ActivityResultLauncher documentPickLauncher2 = registerForActivityResult(new ImagePickContract(), new ResidenterImagePicker(this, 5));
    public final ActivityResultLauncher scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResidenterHandler(this, 1)); //扫一扫

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Views are bound only when AppUtils.sessionUserId is positive; otherwise no layout is set
        // and every view field stays null. Views and listeners are looked up before the load
        // request and the extension refresh, both of which write into them.
        super.onCreate(savedInstanceState);

        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_residenter);
            CommonUtils.getInstance().addOverlay(this);
            Intent intent = getIntent();
            launchIntent = intent;
            residentName = intent.getStringExtra("name");

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(R.layout.action_bar_with_btn);
                View customView = actionBar.getCustomView();
                if (customView != null) {
                    TextView viewTitle = customView.findViewById(R.id.title);
                    viewTitle.setText(residentName + getResources().getString(R.string.titleViewResident));
                    TextView subTitle = actionBar.getCustomView().findViewById(R.id.subTitle);
                    // The subtitle joins the user's full name and the current community name with
                    // "@".
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subTitle);

                    View imageMenu = customView.findViewById(R.id.btnMainMenu);
                    imageMenu.setOnClickListener(this);
                    customView.findViewById(R.id.btnBack).setOnClickListener(this);
                }
            }


            AppUtils.ensureDataLoaded(this, "note");
            ///创建界面UI对象
            uploadPhotoView = findViewById(R.id.uploadPhoto);
            uploadPhotoView.setOnClickListener(this);
            showPhotoButton = findViewById(R.id.showPhoto);
            showPhotoButton.setOnClickListener(this);
            photoImage = findViewById(R.id.photo);
            photoImage.setOnClickListener(this);
            communityText = findViewById(R.id.community);

            TextView labGroup = findViewById(R.id.labGroup);
            // The group row's label text comes from AppUtils.residentGroupLabel rather than the
            // layout.
            labGroup.setText(AppUtils.residentGroupLabel);

            groupText = findViewById(R.id.group);
            fidText = findViewById(R.id.fid);
            ridText = findViewById(R.id.rid);
            typeText = findViewById(R.id.type);
            householderText = findViewById(R.id.householder);
            relationText = findViewById(R.id.relation);
            nameText = findViewById(R.id.name);
            genderText = findViewById(R.id.gender);
            ageText = findViewById(R.id.age);
            ageTypeText = findViewById(R.id.ageType);
            birthdayText = findViewById(R.id.birthday);
            deathdayLine = findViewById(R.id.deathdayLine);
            yearText = findViewById(R.id.year);
            deathdayText = findViewById(R.id.deathday);
            idCardText = findViewById(R.id.idCard);
            originText = findViewById(R.id.origin);
            registerText = findViewById(R.id.register);
            nationText = findViewById(R.id.nation);
            activeText = findViewById(R.id.active);
            eduText = findViewById(R.id.edu);
            maritalText = findViewById(R.id.marital);
            buildingText = findViewById(R.id.building);
            unitText = findViewById(R.id.unit);
            addressText = findViewById(R.id.address);
            workunitText = findViewById(R.id.workunit);
            workText = findViewById(R.id.work);
            fatherText = findViewById(R.id.father);
            motherText = findViewById(R.id.mother);
            spouseText = findViewById(R.id.spouse);
            spouseHisText = findViewById(R.id.spouseHis);
            phoneText = findViewById(R.id.phone);
            createText = findViewById(R.id.create);
            destroyText = findViewById(R.id.destroy);
            labDestroyText = findViewById(R.id.labDestroy);
            diseaseText = findViewById(R.id.disease);
            remarkText = findViewById(R.id.remark);
            tagsLayout = findViewById(R.id.tags);
            bbUnitText = findViewById(R.id.bb_unit);
            bbLiableText = findViewById(R.id.bb_liable);
            bbPhoneText = findViewById(R.id.bb_phone);
            contactsText = findViewById(R.id.contacts);
            telText = findViewById(R.id.tel);
            relaText = findViewById(R.id.rela);
            statusImage = findViewById(R.id.bg);

            callButton = findViewById(R.id.btnCall);
            callButton.setOnClickListener(this);
            kinsfolkView = findViewById(R.id.btnKinsfolk);
            kinsfolkView.setOnClickListener(this);

            tagButton = findViewById(R.id.btnTag);
            View editBtn = findViewById(R.id.btnEdit);
            View addAddr = findViewById(R.id.addrAdd);

            // When this is true, contacts, bb, tag, edit and add-address clicks reach onClick.
            // When it is false those controls are hidden or disabled instead, and the photo upload
            // view is hidden too.
            addressEditable = (AppUtils.cTypeFilter < 100 && AppUtils.hasPermission(131072L));

            if (addressEditable) {

                findViewById(R.id.btnBB).setOnClickListener(this);
                findViewById(R.id.btnCantacts).setOnClickListener(this);
                tagButton.setOnClickListener(this);
                editBtn.setOnClickListener(this);
                addAddr.setOnClickListener(this);
            } else {
                uploadPhotoView.setVisibility(View.GONE);
                findViewById(R.id.btnBB).setVisibility(View.GONE);
                findViewById(R.id.btnCantacts).setVisibility(View.GONE);
                tagButton.setEnabled(false);
                editBtn.setEnabled(false);
                addAddr.setVisibility(View.GONE);
            }

            // When binding is disabled, the whole open-id row is hidden and openIdButton and
            // openIdClearImage stay null.
            if (AppUtils.serverConfig.openIdEnabled) {//支持微信绑定
                openIdButton = findViewById(R.id.btnOpenID);
                openIdButton.setOnClickListener(this);
                openIdClearImage = findViewById(R.id.btnOpenIDClear);
                openIdClearImage.setOnClickListener(this);
            } else
                findViewById(R.id.openidLine).setVisibility(View.GONE);

            // openIdText is always looked up, even when its row is hidden.
            openIdText = findViewById(R.id.openid);

            // Without multi-address support, the add button is hidden here even if addressEditable
            // gave it a listener above.
            if (!AppUtils.serverConfig.multiAddress) { //不可增加地址
                findViewById(R.id.addrAdd).setVisibility(View.GONE);
                findViewById(R.id.addrLine2).setVisibility(View.GONE);
            }

            // Only a load=true launch fetches data. The request asks for notes and the bb block
            // along with the record, sends the last known location, and hands the response to
            // ResponseHandler with mode 3. Without this extra, residentId and fid stay 0.
            if (intent.getBooleanExtra("load", false)) { //id,fid,name传递进来了需要发起查询，并绑定页面
                residentId = intent.getIntExtra("id", DEFAULT_ID);
                fid = intent.getIntExtra("fid", DEFAULT_ID);

                JSONObject json = new JSONObject();

                try {
                    json.put("id", residentId);
                    json.put("fid", fid);
                    json.put("note", true);
                    json.put("bb", true);
                    json.put("lat", AppUtils.lastLatitude);
                    json.put("lng", AppUtils.lastLongitude);

                    AppUtils.showProgress(rootActivity);
                    new JsonRequestTask("Resident.gsp?a=load", json.toString(), new ResponseHandler(residentId, 3, this)).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(this, R.string.error);
                }
            }

            // There are three outcomes. With no extendFields or no "resident" node,
            // refreshExtendInfo hides the section. An empty array is nulled and hidden the same
            // way. A non-empty array makes loadExtendInfo request the values. extendValues is
            // still null here, so both refresh calls hide the section.
            try {
                //加载数据列表中缓存的扩展模板 resident节点部分
                ServerConfig config = AppUtils.serverConfig;
                if (config.extendFields != null && config.extendFields.has("resident")) {
                    extendArray = config.extendFields.getJSONArray("resident");
                    if (extendArray.length() == 0) {
                        extendArray = null;
                        refreshExtendInfo();//显示空的扩展数据
                    } else //请求扩展信息
                        loadExtendInfo();
                } else
                    refreshExtendInfo();//显示空的扩展数据
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.dismissTopDialog();

        switch (requestCode) {
            case 1:
                if (PermissionUtil.isGranted(currentActivity, permissions, grantResults))
                    imagePickLauncher.launch("image/*");
                break;
            case 2:
                if (PermissionUtil.isGranted(currentActivity, permissions, grantResults))
                    documentPickLauncher.launch("image/*");
                break;
            case 7:
                if (PermissionUtil.isGranted(currentActivity, permissions, grantResults))
                    imagePickLauncher2.launch("image/*");
                break;
            case 4:
                if (PermissionUtil.isGranted(currentActivity, permissions, grantResults))
                    documentPickLauncher2.launch("image/*");
                break;
        }
    }

    /**
     * Copies a resident record into the views. cid, active and idCard are read without a has()
     * check; if any is missing, JSONException is thrown partway and the views set so far keep
     * their new text. Other keys are copied only when present, so an absent key keeps the view's
     * previous text. Birthday and phone are cleared when absent, and so are the bb and contacts
     * sub-fields when their block exists.
     */
    public final void bindResident(JSONObject resident) throws JSONException {

        int cid = resident.getInt("cid");

        // Without a "photo" key, photoId keeps its previous value, 0 on a fresh page.
        if(resident.has("photo"))
            photoId = resident.getInt("photo");

        // For a resident of a community other than the current one, the upload view is hidden.
        if (cid != AppUtils.currentCommunityId)
            uploadPhotoView.setVisibility(View.GONE);

        showPhotoButton.setEnabled(photoId > 0);
        communityText.setText(AppUtils.communityName(cid));
        if (resident.has("group"))
            groupText.setText(resident.getString("group"));
        if (resident.has("id"))
            ridText.setText(String.format(Locale.getDefault(), "%d#", resident.getInt("id")));
        if (resident.has("fid"))
            fidText.setText(String.format(Locale.getDefault(), "%d#", resident.getInt("fid")));
        if (resident.has("type"))
            typeText.setText(resident.getString("type"));
        if (resident.has("householder"))
            householderText.setText(resident.getString("householder"));
        if (resident.has("relation"))
            relationText.setText(resident.getString("relation"));
        if (resident.has("name"))
            nameText.setText(resident.getString("name"));
        if (resident.has("gender"))
            genderText.setText(resident.getString("gender"));
        if (resident.has("birthday"))
            birthdayText.setText(resident.getString("birthday"));
        else
            birthdayText.setText("");

        // A death date reveals the death row and switches the age label to the death-age string,
        // showing dieAge and the death field in red. The plain age is then not shown, even when
        // present.
        if (resident.has("deathday")) {
            deathdayText.setText(resident.getString("deathday"));
            deathdayLine.setVisibility(View.VISIBLE);
            ageTypeText.setText(R.string.ageDie);
            if (resident.has("dieAge")) {
                ageText.setText(resident.getString("dieAge"));
                ageText.setTextColor(Color.RED);
            }
            if (resident.has("death")) {
                yearText.setText(resident.getString("death"));
                yearText.setTextColor(Color.RED);
            }
        } else if (resident.has("age"))
            ageText.setText(resident.getString("age"));

        if (resident.has("idCard"))
            idCardText.setText(resident.getString("idCard"));
        if (resident.has("origin"))
            originText.setText(resident.getString("origin"));
        if (resident.has("register"))
            registerText.setText(resident.getString("register"));
        if (resident.has("nation"))
            nationText.setText(resident.getString("nation"));
        if (resident.has("edu"))
            eduText.setText(resident.getString("edu"));
        if (resident.has("marital"))
            maritalText.setText(resident.getString("marital"));
        if (resident.has("building"))
            buildingText.setText(resident.getString("building"));
        if (resident.has("unit"))
            unitText.setText(resident.getString("unit"));
        if (resident.has("address"))
            addressText.setText(resident.getString("address"));
        if (resident.has("workunit"))
            workunitText.setText(resident.getString("workunit"));
        if (resident.has("work"))
            workText.setText(resident.getString("work"));
        if (resident.has("father"))
            fatherText.setText(resident.getString("father"));
        if (resident.has("mother"))
            motherText.setText(resident.getString("mother"));
        if (resident.has("spouse"))
            spouseText.setText(resident.getString("spouse"));
        if (resident.has("spouseHis"))
            spouseHisText.setText(resident.getString("spouseHis"));

        // Decided from the views' current text, so a relative shown by an earlier bind also keeps
        // the button visible.
        if (fatherText.length() > 0 || motherText.length() > 0 || spouseText.length() > 0 || spouseHisText.length() > 0)
            kinsfolkView.setVisibility(View.VISIBLE);//显示亲戚按钮
        else
            kinsfolkView.setVisibility(View.GONE);//隐藏亲戚按钮

        // A missing phone clears the field and disables the call button.
        String phone = resident.has("phone") ? resident.getString("phone") : "";
        phoneText.setText(phone);
        callButton.setEnabled(!phone.isEmpty());

        if (resident.has("create"))
            createText.setText(resident.getString("create"));
        // INVISIBLE keeps the row's space; the active==1 branch below uses GONE instead.
        if (resident.has("destroy"))
            destroyText.setText(resident.getString("destroy"));
        else {
            labDestroyText.setVisibility(View.INVISIBLE);
            destroyText.setVisibility(View.INVISIBLE);
        }

        // active selects the status display. With 1 and a non-empty status, the destroy line is
        // replaced by that status, with the out icon only for "流出". With 0, the status is always
        // shown, with the death icon when it equals serverConfig.deathStatus and the out icon
        // otherwise. Other values change nothing.
        int active = resident.getInt("active");

        switch (active) {
            case 1: //已经设置自定义的流出
                String status = resident.has("status")?resident.getString("status"): "";
                if(!status.isEmpty()){
                    labDestroyText.setVisibility(View.GONE);
                    destroyText.setVisibility(View.GONE);
                    activeText.setText(status);
                    activeText.setVisibility(View.VISIBLE);
                    if(status.equals("流出")) {
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageResource(R.drawable.ic_status_out2);
                    }
                }
                break;
            case 0:
                status = resident.has("status")?resident.getString("status"): "";
                activeText.setText(status);
                activeText.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(status.equals(AppUtils.serverConfig.deathStatus)?R.drawable.ic_status_death:R.drawable.ic_status_out);
            break;
        }

        // A 、 is placed before every entry but the first; for example, [A, B, C] becomes "A、B、C".
        // An empty array clears the text.
        if (resident.has("disease")) {
            JSONArray disease = resident.getJSONArray("disease");
            String diseaseTxt = "";
            for (int i = 0; i < disease.length(); i++) {
                if(i>0)
                    diseaseTxt = StringUtils.concat(diseaseTxt, "、");
                diseaseTxt += disease.getString(i);
            }
            diseaseText.setText(diseaseTxt);
        }
        if (resident.has("remark"))
            remarkText.setText(resident.getString("remark"));

        if (resident.has("bb")) {
            JSONObject bb = resident.getJSONObject("bb");
            bbUnitText.setText(bb.has("unit")?bb.getString("unit"):"");
            bbLiableText.setText(bb.has("name")?bb.getString("name"):"");
            bbPhoneText.setText(bb.has("phone")?bb.getString("phone"):"");
        }

        // An empty idCard hides both open-id buttons and shows the prompt that binding needs an ID
        // number. With an ID number, the clear icon appears only when an openid is already bound.
        String idCard = resident.getString("idCard");
        boolean noIdCard = idCard.isEmpty();

        if (AppUtils.serverConfig.openIdEnabled) {
            if (resident.has("openid")) {
                openIdText.setText(resident.getString("openid"));
                openIdClearImage.setVisibility(noIdCard ? View.GONE : View.VISIBLE);
            } else {
                openIdText.setText(noIdCard ? "输入身份证号后可绑定" : "未绑定");
                openIdClearImage.setVisibility(View.GONE);
            }
            openIdButton.setVisibility(noIdCard ? View.GONE : View.VISIBLE);
        }

        if (resident.has("contacts")) {
            JSONObject contacts = resident.getJSONObject("contacts");
            contactsText.setText(contacts.has("name")?contacts.getString("name"):"");
            relaText.setText(contacts.has("rela")?contacts.getString("rela"):"");
            telText.setText(contacts.has("tel")?contacts.getString("tel"):"");
        }
    }

    //加载并刷新扩展数据显示
    public final void refreshExtendInfo() throws JSONException {
        // Lays out the visible extension fields in rows 16 units wide, each field taking its "col"
        // span (24 when absent). The template and the values are both needed; if either is null,
        // the section is hidden.
        if (extendArray != null && extendValues != null) {
            LinearLayout layout = findViewById(R.id.extendInfo);
            layout.removeAllViews();
            layout.setVisibility(View.VISIBLE);
            int half = 16;
            ViewGroup tableLine = null; //当前行
            LayoutInflater inflater = getLayoutInflater();

            for (int i = 0, n = extendArray.length(); i < n; i++) {
                JSONObject item = extendArray.getJSONObject(i);

                // Hidden items are skipped, and so are items whose cType is set (0 or more) but
                // differs from AppUtils.cTypeFilter. An item without cType shows for every type.
                if (item.has("hide") && item.getBoolean("hide")) //已经设置了隐藏此项
                    continue;

                int init_cType = item.has("cType") ? item.getInt("cType") : -1;
                if(init_cType > -1 && init_cType != AppUtils.cTypeFilter) //cType设置了但和当前用户的小区类型不符合
                     continue;

                String label = "";
                String value = "";
                String fieldName = "";

                // The value is looked up in extendValues by the item's field name, so a field with
                // no stored value shows empty. Once a value exists the item must have a "type"
                // key, or JSONException ends the whole layout.
                if (item.has("field")) {
                    fieldName = item.getString("field");
                    if (extendValues.has(fieldName)) {
                        String fieldType = item.getString("type");
                        value = extendValues.getString(fieldName);

                        // A "multiple" field stored as a JSON array string is re-read as an array
                        // and joined by AppUtils.joinArray; any other value is shown as stored.
                        if (fieldType.equals("multiple")) {
                            if (value.startsWith("[")) { //此为json数组格式的字符串
                                JSONArray arr = extendValues.getJSONArray(fieldName);
                                value = AppUtils.joinArray(arr);
                            }
                        }
                    }
                }

                if (item.has("label")) {
                    label = item.getString("label");
                    label.startsWith("银行卡");
                }

                // half is the space left in the current row. For example, take items with col 8:
                // the first opens a row (half = 8), the second fits (8 ≥ 8, half = 0) and the
                // third opens a new row. An item with col 24 sets half to -8, so the next item
                // always starts a new row.
                int cSpan = item.has("col")?item.getInt("col"):24;

                // tableLine is null before the first visible item, which forces that item onto a
                // new row whatever half holds.
                if (half >= cSpan && tableLine != null) { //1行放得下
                    half -= cSpan;
                } else {//换行
                    tableLine = (LinearLayout) inflater.inflate(R.layout.table_line, null);
                    layout.addView(tableLine);
                    half = 16 - cSpan;//新起一行，减去已经占的格子
                }

                // edit_controls is inflated only as a source of styled label and value views. Each
                // one is removed from it before being added to the row, because a view can have
                // only one parent.
                LinearLayout control = (LinearLayout) inflater.inflate(R.layout.edit_controls, null);
                TextView labTxt = control.findViewById(R.id.label);
                labTxt.setText(label);
                control.removeView(labTxt);
                tableLine.addView(labTxt);

                TextView valTxt = control.findViewById(R.id.text);
                valTxt.setText(value);
                control.removeView(valTxt);
                tableLine.addView(valTxt);
            }
        } else
            findViewById(R.id.extendInfo).setVisibility(View.GONE);
    }

    public final void refreshTags() {
        // Saved tags come first and are clickable; each gets the id R.id.tags, so onClick sends
        // taps to the tag-fields request. Pending tags follow in green with no listener.
        int resultCount = tags.size();
        tagsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(currentActivity);
        for (int row = 0; row < resultCount; row++) {
            TextView label = (TextView) inflater.inflate(R.layout.list_item_mesh, null);
            label.setText((String) tags.get(row));
            // All saved tag labels share this id; onClick tells them apart by their text.
            label.setId(R.id.tags);
            tagsLayout.addView(label);

            label.setOnClickListener(this);
        }

        //添加待提交的标签
        int toAdd = pendingTags.size();
        int color = getColor(R.color.green_200);
        for (int row = 0; row < toAdd; row++) {
            TextView label = (TextView) inflater.inflate(R.layout.list_item_mesh, null);
            label.setTextColor(color);
            label.setText((String) pendingTags.get(row));
            tagsLayout.addView(label);
        }

        // Clearing the menu makes the next btnTag click rebuild it against the updated tag lists.
        tagMenu = null; //置为null以更新菜单显示
    }

    // 刷新地址列表,幢、单元
    public final void refreshAddresses() throws JSONException {
        // Rebuilds the address rows from addresses; each item needs id, building and unit keys or
        // JSONException is thrown. An empty list just leaves the layout cleared.
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout addrsLayout = findViewById(R.id.addrs);

        int count = addresses.size();

        // Move and delete buttons appear only when hasPermission accepts this value. Each button
        // carries its address JSONObject as view tag, which onClick copies into selectedAddress.
        boolean addrEditor = AppUtils.hasPermission(1073872896L); //具有地址编辑权限
        addrsLayout.removeAllViews();

        if (count > 0) {
            for (int row = 0; row < count; row++) {
                JSONObject addr = (JSONObject) addresses.get(row);
                addr.getInt("id");
                View view = inflater.inflate(R.layout.list_item_address, null);

                TextView addText = view.findViewById(R.id.addr);
                String build = addr.getString("building");
                String unit = addr.getString("unit");
                // An empty unit shows only the building; otherwise building and unit are joined
                // with "/".
                if (unit.isEmpty()) {
                    addText.setText(build);
                } else {
                    StringUtils.setJoinedText(build, "/", unit, addText);
                }

                TextView upButton = view.findViewById(R.id.addrUp);
                if (addrEditor) {
                    upButton.setTag(addr);
                    upButton.setOnClickListener(this);
                } else
                    upButton.setVisibility(View.GONE);

                TextView delButton = view.findViewById(R.id.addrDel);
                if (addrEditor) {
                    delButton.setTag(addr);
                    delButton.setOnClickListener(this);
                } else
                    delButton.setVisibility(View.GONE);
                addrsLayout.addView(view);
            }
        }
    }

    //刷新标注列表
    public final void refreshNotes() throws JSONException {
        // Every call reveals the note sections and binds the add button, then rebuilds the list.
        // Items need id, note, oper, timer and oid; type is optional. An empty list shows a
        // placeholder line.
        findViewById(R.id.note1).setVisibility(View.VISIBLE);
        findViewById(R.id.note2).setVisibility(View.VISIBLE);
        findViewById(R.id.btnAddNote).setOnClickListener(this);

        LinearLayout layout = findViewById(R.id.notes);
        layout.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();

        int count = notes.size();
        boolean editAllNote = AppUtils.hasPermission(1073742848L); //编辑所有人的标注

        if (count > 0) {
            for (int row = 0; row < count; row++) {
                JSONObject note = (JSONObject) notes.get(row);
                note.getInt("id");
                View view = inflater.inflate(R.layout.list_item_mesher_note, null);
                TextView typeText = view.findViewById(R.id.type);

                if(note.has("type"))
                    typeText.setText(note.getString("type"));
                TextView noteText = view.findViewById(R.id.note);
                noteText.setText(note.getString("note"));
                TextView operText = view.findViewById(R.id.name);
                operText.setText(note.getString("oper"));
                TextView timerText = view.findViewById(R.id.timer);
                // timer holds seconds and is converted to milliseconds before formatting.
                timerText.setText(AppUtils.formatDateTime(note.getLong("timer") * 1000));
                int oid = note.getInt("oid");
                // Edit and delete are offered to the note's author, when oid equals the session
                // user, or when hasPermission accepts the value checked above. Both buttons carry
                // the note as tag for selectedNote.
                if (oid == AppUtils.sessionUserId || editAllNote) { //当前登入用户或有权限者可对此标注进行编辑删除
                    TextView editNoteButton = view.findViewById(R.id.btnEditNote);
                    editNoteButton.setTag(note); //当前这条标注
                    editNoteButton.setOnClickListener(this);
                    TextView delNoteButton = view.findViewById(R.id.btnDelNote);
                    delNoteButton.setTag(note);
                    delNoteButton.setOnClickListener(this);
                } else {
                    view.findViewById(R.id.btnEditNote).setVisibility(View.GONE);
                    view.findViewById(R.id.btnDelNote).setVisibility(View.GONE);
                }

                layout.addView(view);
            }
        } else { //没有标注显示为空
            TextView txtLabel = (TextView) inflater.inflate(R.layout.table_text_center, null);
            txtLabel.setText("还没有标注");
            layout.addView(txtLabel);
        }
    }

    @Override
    public void onClick(View v) {
        final int clickId = v.getId();
        // Repeated clicks on the same id are dropped by AppUtils.isDuplicateClick before dispatch.
        if(AppUtils.isDuplicateClick(clickId)){
            return;
        }

        switch (clickId) {
            case R.id.btnCall:
                // Both numbers go to the call menu as one string joined by "/"; phone A and tel B
                // give "A/B", and an empty tel leaves "A/".
                AppUtils.showCallMenu(this, v, phoneText.getText().toString() + "/" + telText.getText().toString(), true);
                break;
            case R.id.btnCantacts:
                showContactDialog(false);
                break;
            case R.id.btnBB:
                showContactDialog(true);
                break;
            case R.id.btnKinsfolk:
                Intent kinsfolk = new Intent(this, ActivityKinsfolk.class);
                kinsfolk.putExtra("id", residentId);
                kinsfolk.putExtra("fid", fid);
                kinsfolk.putExtra("name", residentName);
                this.startActivity(kinsfolk);
                break;
            // Confirm button of a two-button dialog, with the action id read from its tag. This
            // method opens dialogs with ids 6 (move address), 5 (delete address), 4 (unbind open
            // id) and 3 (delete note); id 1 removes selectedTag. The matching selected* field must
            // already be set when the confirm arrives.
            case R.id.btn2:
                AppUtils.dismissTopDialog();
                final int confirmId = (Integer) v.getTag();

                JSONObject json = new JSONObject();
                switch (confirmId) {
                    case 6://转移地址
                        try {
                            json.put("id", selectedAddress.getInt("id"));
                            json.put("rid", residentId); //当前居民
                            json.put("lat", AppUtils.lastLatitude);
                            json.put("lng", AppUtils.lastLongitude);

                            AppUtils.showProgress(currentActivity);
                            new JsonRequestTask("resident.gsp?a=addrUp", json.toString(), new ResidenterCallback(this, 1)).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    // Both address actions send the same body: address id, resident id and last
                    // location. Only the endpoint and the callback differ.
                    case 5: //删除地址
                        try {
                            json.put("id", selectedAddress.getInt("id"));
                            json.put("rid", residentId); //当前居民
                            json.put("lat", AppUtils.lastLatitude);
                            json.put("lng", AppUtils.lastLongitude);

                            AppUtils.showProgress(currentActivity);
                            new JsonRequestTask("resident.gsp?a=addrDel", json.toString(), new ResidenterSaveCallback(this, 1)).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4: //解绑微信
                        updateOpenId("");
                        break;
                    // Note deletion posts the note id with empty note text to the note endpoint,
                    // and ResidenterCallback2 receives the result.
                    case 3:
                        try {
                            json.put("id", selectedNote.getInt("id"));
                            json.put("rid", residentId);
                            json.put("note", "");

                            AppUtils.showProgress(currentActivity);
                            new JsonRequestTask("resident.gsp?a=note", json.toString(), new ResidenterCallback2(this)).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Tag removal sends the resident id with the tag as "type". The tag also goes
                    // to ResidentRequestHandler with mode 1.
                    case 1: //删除标签
                        String tag = selectedTag;

                        json = new JSONObject();
                        try {
                            json.put("id", residentId);
                            json.put("type", tag);

                            AppUtils.showProgress(currentActivity);
                            new JsonRequestTask("tag.gsp?a=remove", json.toString(), new ResidentRequestHandler(this, tag, 1)).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showToastRes(rootActivity, R.string.error);
                        }
                        break;
                }
                break;
            case R.id.btn1:
                // Cancel button: it only closes the dialog.
                AppUtils.dismissTopDialog();
                break;
            case R.id.btnAddNote:
                // A new note starts with id 0 and empty type and text, and reports to
                // ResidenterCallback mode 0; editing an existing note uses ResidenterSaveCallback.
                new AddNoteDialog(this, 0, residentId, "", "", new ResidenterCallback(this, 0));
                break;
            case R.id.btnTag: //添加标签
                // The tag menu is built once and reused until refreshTags clears it, while its
                // action listener survives rebuilds.
                if(tagMenu == null){ //初始化标签菜单
                    tagMenu = new MenuPopup();

                    if(tagMenuCallback == null)
                        tagMenuCallback = new ResidenterActionListener(this, 3);

                    tagMenu.reverse = true;
                    tagMenu.init(this, R.layout.pop_menu_tags_up, true,
                            new TagMenuBuilder(this));
                }

                tagMenu.show(v, false, -v.getWidth(), -v.getHeight(), 0,0);
                break;
            case R.id.tags: //点击已经添加的标签执行相关操作
                // The tapped label's text is the tag name. Its fields are requested with the
                // resident id and handled by ResidentRequestHandler mode 3, whereas loadTagFields
                // sends no id and uses mode 2.
                final String tag = ((TextView) v).getText().toString();

                json = new JSONObject();
                try {
                    json.put("tag", tag);
                    json.put("id", residentId);

                    AppUtils.showProgress(this);
                    new JsonRequestTask("tag.gsp?a=fields", json.toString(), new ResidentRequestHandler(this, tag, 3)).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(rootActivity, R.string.error);
                }

                break;
            case R.id.btnOpenID: //更新微信openID
                // Scanning runs in ScanKitActivity, and its result returns through scanLauncher to
                // ResidenterHandler mode 1.
                Intent intent = new Intent(this, ScanKitActivity.class);
                scanLauncher.launch(intent);
                break;
            case R.id.btnOpenIDClear: //解除微信绑定
                // Action id 4 brings the confirm back as btn2 case 4, which calls updateOpenId
                // with an empty code.
                AppUtils.showDualButtonMixed(rootActivity, R.string.alert_title_prompt, "确定要解除本人的微信绑定吗？", R.string.alert_btn_cancel, R.string.alert_btn_ok, 4, this);
                break;
            case R.id.btnBack: //返回到上一页面
                finish();
                break;
            case R.id.addrUp: //转移此地址到楼栋和单元项
                // The message shows the address's building and unit next to the current building
                // and unit texts; confirming returns action id 6.
                selectedAddress = (JSONObject) v.getTag();
                try {
                    AppUtils.showDualButtonMixed(this, R.string.confirm_title,
                            getResources().getString(R.string.confirm_up_addr,
                                    selectedAddress.getString("building"), selectedAddress.getString("unit"), buildingText.getText(), unitText.getText()),
                            R.string.alert_btn_cancel, R.string.alert_btn_ok, 6, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.addrDel: //删除地址
                selectedAddress = (JSONObject) v.getTag();
                try {
                    AppUtils.showDualButtonMixed(this, R.string.confirm_title,
                            getResources().getString(R.string.confirm_delete_addr, selectedAddress.getString("building"), selectedAddress.getString("unit")),
                            R.string.alert_btn_cancel, R.string.alert_btn_ok, 5, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.addrAdd: //添加新的楼栋单元
                // AddressDialog gets the displayed name, and its result goes to ResidenterHandler
                // mode 0.
                new AddressDialog(currentActivity, residentId, nameText.getText().toString(), new ResidenterHandler(this, 0));
                break;
            case R.id.btnEdit: //编辑居民资料
                openEditor();
                break;
            case R.id.btnEditNote: //修改标注
                selectedNote = (JSONObject) v.getTag();
                try {
                    // Editing reuses AddNoteDialog with the note's id, type and text. A note
                    // without "type" throws JSONException, so no dialog opens.
                    new AddNoteDialog(this, selectedNote.getInt("id"), residentId, selectedNote.getString("type") , selectedNote.getString("note"), new ResidenterSaveCallback(this, 0));
                } catch (JSONException e) {

                }
                break;
            case R.id.btnDelNote: //删除标注
                selectedNote = (JSONObject) v.getTag();
                AppUtils.showDualButtonAlert(this, R.string.confirm_title, R.string.confirm_delete_note, R.string.alert_btn_cancel, R.string.alert_btn_ok, 3, this);
                break;
            case R.id.photo: //打开查看照片
                // Opens the full-size viewer with photoUrl, which togglePhoto fills.
                Intent image = new Intent(this, ActivityPhoto.class);
                image.putExtra("url", photoUrl);
                image.putExtra("title", residentName + "的照片");
                startActivity(image);
                break;
            case R.id.uploadPhoto: //更换照片
                // Choosing a source for the portrait photo uses listener mode 0; the upload menu
                // items below use mode 1.
                AppUtils.showDualButtonAlert(this, R.string.alert_title_prompt, R.string.selectSourceType, R.string.camera, R.string.album, 0, new ResidenterActionListener(this, 0));
                break;
            case R.id.btnMainMenu: //所有操作菜单
                // The main menu is built once and reused; the menu-item cases below dismiss it
                // before acting.
                if (mainMenu == null) {
                    mainMenu = new MenuPopup();
                    mainMenu.init(this, R.layout.pop_menu_residenter, false, new MenuBinder(this, 7));
                }
                mainMenu.show(v, false, 0, 0, 2, 2);
                break;
            case R.id.menuFY:
                mainMenu.dismiss();
                intent = new Intent(this, ActivityFY.class);
                // The id card and disease are taken from the displayed text, not from
                // residentJson.
                intent.putExtra("idCard", idCardText.getText().toString());
                intent.putExtra("name", launchIntent.getStringExtra("name"));
                intent.putExtra("disease", diseaseText.getText().toString());
                this.startActivity(intent);
                break;
            case R.id.menuImage: //图片列表窗口
                mainMenu.dismiss();
                new ImageListDialog(residentId, "resident", this);
                break;
            case R.id.menuLog: //查看居民的操作记录
                mainMenu.dismiss();
                new PickerDialog(residentId, "", this);
                break;
            case R.id.menuEdit: //编辑居民资料
                mainMenu.dismiss();
                openEditor();
                break;
            case R.id.menuHouse: //打开切换到资产数据页
                mainMenu.dismiss();
                intent = new Intent(this, ActivityHouses.class);
                intent.putExtra("fid", fid); //房户所在的户ID
                intent.putExtra("name", launchIntent.getStringExtra("name")); //居民姓名
                // residentJson travels through the static AppUtils.settingsJson rather than as an
                // Intent extra.
                AppUtils.settingsJson = residentJson; //临时存放居民相关的json数据
                startActivity(intent);
                break;
            case R.id.menuCar: //车辆表
                mainMenu.dismiss();
                intent = new Intent(this, ActivityCar.class);
                intent.putExtra("fid", fid); //房户所在的户ID
                intent.putExtra("idCard", idCardText.getText().toString()); //当前居民idCard
                intent.putExtra("name", launchIntent.getStringExtra("name")); //居民姓名
                startActivity(intent);
                break;
            case R.id.menuBZ:
                mainMenu.dismiss();
                intent = new Intent(this, ActivityBZ.class);
                intent.putExtra("idCard", idCardText.getText().toString()); //当前居民idCard
                intent.putExtra("name", launchIntent.getStringExtra("name")); //居民姓名
                intent.putExtra("rid", residentId); //当前居民ID
                startActivity(intent);
                break;
            case R.id.menuInOut: //流入流出
                mainMenu.dismiss();
                String rName = launchIntent.getStringExtra("name");

                // active becomes true for any positive value, and isOut only for status "流出". A
                // record without status leaves status empty, so isOut is false. The result returns
                // through inOutLauncher.
                boolean active = false;
                String status = "";
                try {
                    if (residentJson.getInt("active") > 0)
                        active = true;
                    status =  residentJson.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent = new Intent(this, ActivityInOut.class);
                intent.putExtra("name", rName);
                intent.putExtra("rid", residentId);
                intent.putExtra("active", active);
                intent.putExtra("isOut", status.equals("流出"));
                AppUtils.settingsJson = residentJson;
                inOutLauncher.launch(intent);
                break;
        case R.id.menuUploadImage: //上传图片
                mainMenu.dismiss();
                // Both upload menu items open the same source dialog with listener mode 1.
                AppUtils.showDualButtonAlert(this, R.string.alert_title_prompt, R.string.selectSourceType, R.string.camera, R.string.album, 0, new ResidenterActionListener(this, 1));
                break;
            case R.id.menuAlbum: //选择图片来源
            AppUtils.showDualButtonAlert(this, R.string.alert_title_prompt, R.string.selectSourceType, R.string.camera, R.string.album, 0, new ResidenterActionListener(this, 1));
            break;
            case R.id.showPhoto: // 显示或隐藏照片
                togglePhoto();
                break;
        }
    }

    /**
     * Opens FamilyMemberDialog prefilled from the current texts. The bb variant passes unit,
     * liable person and phone with callback mode 0. The contact variant passes name, tel and
     * relation plus a trailing byte, which selects another constructor, with callback mode 1.
     */
    public final void showContactDialog(boolean isBB){ //显示或修改联系人
        if(isBB){
            new FamilyMemberDialog(currentActivity, new ResidenterImagePicker(this, 0), residentId, fid, bbUnitText.getText().toString(), bbLiableText.getText().toString(), bbPhoneText.getText().toString());
        }else{
            new FamilyMemberDialog(currentActivity, new ResidenterImagePicker(this, 1), residentId, fid, contactsText.getText().toString(), telText.getText().toString(), relaText.getText().toString(), (byte) 0);
        }
    }

    //加载居民标签
    public final void loadTags(int residentId){
        // Requests tags for the given id, which shadows the field, with ResidenterSaveCallback
        // mode 2 receiving the result.
        JSONObject json = new JSONObject();
        try {
            json.put("id", residentId);
            AppUtils.showProgress(currentActivity);
            new JsonRequestTask("Resident.gsp?a=tag", json.toString(), new ResidenterSaveCallback(this, 2)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(this, R.string.error);
        }
    }

    //获取标签字段数据
    public static void loadTagFields(ActivityResidenter activity, String tag){
        // Requests a tag's fields without a resident id; ResidentRequestHandler gets the tag with
        // mode 2.
        JSONObject json = new JSONObject();
        try {
            json.put("tag", tag);

            AppUtils.showProgress(activity);
            new JsonRequestTask("tag.gsp?a=fields", json.toString(), new ResidentRequestHandler(activity, tag, 2)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(activity.rootActivity, R.string.error);
        }
    }

    /**
     * Merges extendValues into residentJson under "extend" and hands the record to ActivityInput
     * through AppUtils.settingsJson. If extendValues is null, org.json's put removes the "extend"
     * key. The result returns via editResidentLauncher to ResidenterCallback2.
     */
    public final void openEditor(){ //居民信息输入编辑
        Intent intent = new Intent(this, ActivityInput.class); //当前资料进入编辑界面
        try {
            residentJson.put("extend", extendValues); //合并更新扩展数据
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.settingsJson = residentJson;
        editResidentLauncher.launch(intent);
    }

    //微信绑定
    public final void updateOpenId(String code){
        // An empty code is what the unbind confirmation (id 4) sends. The body carries resident
        // id, fid and the code, and ActionHandler receives the code with mode 14. Any exception is
        // only logged.
        try {
            JSONObject json = new JSONObject();
            json.put("id", residentId);
            json.put("fid", fid);
            json.put("openid", code);

            AppUtils.showProgress(currentActivity);
            new JsonRequestTask("resident.gsp?a=openid", json.toString(), new ActionHandler(this, code, 14, false)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载扩展信息
    public final void loadExtendInfo(){
        // Fetches extension values for residentId and hands the result to ResidenterCallback mode
        // 2. onCreate calls it only for a non-empty template; residentId is still 0 there unless
        // load=true set it.
        JSONObject json = new JSONObject();
        try {
            json.put("id", residentId);

            AppUtils.showProgress(currentActivity);
            new JsonRequestTask("extend.gsp?a=resident", json.toString(), new ResidenterCallback(this, 2)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(this, R.string.error);
        }
    }

    //显示和隐藏照片
    public final void togglePhoto() {
        // Hiding only hides the view. Showing rebuilds photoUrl from AppUtils.baseUrl, the image
        // path, photoId and residentId (sent as the fid parameter), then loads it with Glide into
        // photoImage each time.
        if (photoVisible) {
            photoVisible = false;
            photoImage.setVisibility(View.GONE);
            showPhotoButton.setText("显示");
        } else {
            photoVisible = true;
            photoImage.setVisibility(View.VISIBLE);
            showPhotoButton.setText("隐藏");

            photoUrl = StringUtils.appendAndBuild(new StringBuilder().append(AppUtils.baseUrl)
                    .append("/cims/image.gsp?id=").append(photoId).append("&fid="), residentId, "&t=photo");

            RequestBuilder<Drawable> request = Glide.with(this).load(photoUrl);
            request.into(photoImage);
        }
    }

    //上传居民图片资料
    public final void uploadResidentImage(Bitmap bitmap){
        // Resident documents upload with type "resident", the values 1920 and 1080 and no
        // callback. A null bitmap only shows an invalid-image toast.
        if (bitmap != null) {
            new ImageUploadDialog(currentActivity,residentId, "fid", "resident", bitmap,
                        "", 1920, 1080, "",
                        false, false,null);
        } else {
            AppUtils.showToastMessage(this, "无效的图片");
        }
    }

    // 上传照片到服务器
    public final void uploadPhoto(Bitmap bitmap) {
        // Portrait upload uses type "photo" with 567 and 390, matching the note shown to the user
        // that larger images are shrunk before upload. ResidenterCallback2 receives the result.
        if (bitmap != null) {
            new ImageUploadDialog(currentActivity,residentId, "fid", "photo", bitmap,
                            "照片", 567, 390, "注意：大于390*567像素的图片会被缩小后上传",
                            true, false,new ResidenterCallback2(this));
        } else {
            AppUtils.showToastMessage(this, "无效的图片");
        }
    }


}

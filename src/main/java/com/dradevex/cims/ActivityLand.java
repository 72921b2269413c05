/*
 * Shows one farmland contract record and opens related screens. onCreate reads the land id from
 * the launching intent; a positive id triggers a load request whose response goes to a
 * LandCallback, while any other id fills the page from an empty JSON object and calls
 * setEditMode(false). fillDetails fills the paired read-only labels and editors, the members table
 * and the operator line, then reveals the info section. fillBlocks rebuilds the blocks table, one
 * row per block. Each block row opens ActivityBlock when clicked, and the crop button or menu
 * entry opens ActivityCrop with the contract and dates read back from the labels.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.JsonRequestTask;
import app.ui2.LandCallback;
import app.ui2.MenuBinder;
import app.ui2.MenuPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the action bar buttons, the popup menu entries, the crop
 * button and each block row.
 */
public class ActivityLand extends BaseActivity implements View.OnClickListener {
	/**
	 * Default land id when the intent carries no "id" extra; onCreate treats any id that is not
	 * positive as "no record to load".
	 */
	public static final int NONE = 0;

	public TableLayout membersTable, blocksTable;
	public LayoutInflater inflater;
	public int landId = NONE;

	public MenuPopup popupMenu;
	public TextView codeLabel, contractLabel, idCardLabel, addressLabel,
			methodLabel, dateLabel, date2Label, code2Label, remarkLabel;
	public EditTextEx codeEdit, contractEdit, addressEdit, code2Edit,
			remarkEdit;
	public IDCardEditView idCardEdit;
	public SpinnerEx methodSpinner;
	public DateEditTextEx dateEdit, date2Edit;
	public TextView operLabel;
	public TextView opTimeLabel;

	/**
	 * Choices shown by the method spinner in fillDetails; setSelected matches the record's
	 * "method" string against them.
	 */
	public final String[] methodOptions = {"家庭承包","招标、拍卖、公开协商"};

	public final void fillBlocks(JSONObject json)
			throws JSONException {
		TextView textView;
		View view;
		// "total" is shown as the block count with a unit suffix; if the key is missing the label
		// keeps whatever it showed before.
		if (json.has("total"))
			((TextView) findViewById(R.id.block))
					.setText(String.format(Locale.CHINA,"%d块", json.getInt("total")));
		blocksTable = findViewById(R.id.blocks);
		// Child 0 is kept as the header row, and every later row is removed, so calling this again
		// replaces the rows rather than appending to them.
		while (blocksTable.getChildCount() > 1)
			blocksTable.removeViewAt(1);
		if (json.has("rows")) {
			inflater = getLayoutInflater();
			JSONArray rows = json.getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				TableRow tr = new TableRow(rootActivity);
				// Backgrounds alternate by index: rows 0, 2, 4 get bg_row and rows 1, 3, 5 get the
				// striped one.
				tr.setBackgroundResource(i % 2 == 0 ? R.drawable.bg_row :
						R.drawable.bg_row_striped);
				String s = row.has("name") ? row.getString("name") : "";
				view = inflater.inflate(R.layout.table_text_center, null);
				textView = (TextView)view;
				textView.setText(s);
				tr.addView(view);
				s = row.has("class") ? row.getString("class") : "";
				view = inflater.inflate(R.layout.table_text_center, null);
				textView = (TextView)view;
				textView.setText(s);
				tr.addView(view);
				// A missing area becomes "0" before the unit is appended, so the cell is never
				// blank.
				s = row.has("area") ? row.getString("area") : "0";
				s = StringUtils.appendUnit(s, "亩");
				view = inflater.inflate(R.layout.table_text_right, null);
				textView = (TextView)view;
				textView.setText(s);
				tr.addView(view);
				s = row.has("level") ? row.getString("level") : "";
				view = inflater.inflate(R.layout.table_text_center, null);
				textView = (TextView)view;
				textView.setText(s);
				tr.addView(view);
				s = "";
				// The cell shows a check mark only when "basic" exists and is true; in every other
				// case it stays empty.
				if (row.has("basic") && row.getBoolean("basic"))
					s = "✔️";
				view = inflater.inflate(R.layout.table_text_center, null);
				textView = (TextView)view;
				textView.setText(s);
				tr.addView(view);
				// The four side columns are added only when "sides" is present, so a row without
				// it has four fewer cells than one with it.
				if (row.has("sides")) {
					JSONObject sides = row.getJSONObject("sides");
					s = sides.has("east") ? sides.getString("east") : "";
					view = inflater.inflate(R.layout.table_text_center, null);
					textView = (TextView)view;
					textView.setText(s);
					tr.addView(view);
					s = sides.has("south") ? sides.getString("south") : "";
					view = inflater.inflate(R.layout.table_text_center, null);
					textView = (TextView)view;
					textView.setText(s);
					tr.addView(view);
					s = sides.has("west") ? sides.getString("west") : "";
					view = inflater.inflate(R.layout.table_text_center, null);
					textView = (TextView)view;
					textView.setText(s);
					tr.addView(view);
					s = sides.has("north") ? sides.getString("north") : "";
					view = inflater.inflate(R.layout.table_text_center, null);
					textView = (TextView)view;
					textView.setText(s);
					tr.addView(view);
				}
				s = row.has("remark") ? row.getString("remark") : "";
				view = inflater.inflate(R.layout.table_text_left, null);
				textView = (TextView)view;
				textView.setText(s);
				tr.addView(view);
				// All block rows share the menuBlock id so onClick sends them to one branch, and
				// the row JSON in the tag is read there for its "code".
				tr.setId(R.id.menuBlock);
				tr.setTag(row);
				tr.setOnClickListener(this);
				blocksTable.addView(tr);
			}
		}
	}

	public final void fillDetails(JSONObject json)
			throws JSONException {
		View view;
		TextView textView;
		String s;
		new ArrayList<>();
		contractLabel = findViewById(R.id.contractTxt);
		contractEdit = findViewById(R.id.contract);
		// Each field below uses the same pattern: a missing key becomes an empty string, and the
		// label and its editor get the same text.
		s = "";
		if (json.has("contract"))
			s = json.getString("contract");
		contractLabel.setText(s);
		contractEdit.setText(s);
		idCardLabel = findViewById(R.id.idCardTxt);
		idCardEdit = findViewById(R.id.idCard);
		s = "";
		if (json.has("idCard"))
			s = json.getString("idCard");
		idCardLabel.setText(s);
		idCardEdit.setText(s);

		addressLabel = findViewById(R.id.addressTxt);
		addressEdit = findViewById(R.id.address);
		s = "";
		if (json.has("address"))
			s = json.getString("address");
		addressLabel.setText(s);
		addressEdit.setText(s);
		methodLabel = findViewById(R.id.methodTxt);
		methodSpinner = findViewById(R.id.method);
		s = "";
		if (json.has("method"))
			s = json.getString("method");
		methodLabel.setText(s);
		// The spinner is set up from the fixed option array before the stored method is selected
		// in it.
		methodSpinner.setupFromArray(currentActivity, methodOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
		methodSpinner.setSelected(s);
		dateLabel = findViewById(R.id.dateTxt);
		dateEdit = findViewById(R.id.date);
		s = "";
		if (json.has("date"))
			s = json.getString("date");
		dateLabel.setText(s);
		dateEdit.setText(s);
		date2Label = findViewById(R.id.date2Txt);
		date2Edit = findViewById(R.id.date2);
		s = "";
		if (json.has("date2"))
			s = json.getString("date2");
		date2Label.setText(s);
		date2Edit.setText(s);
		codeLabel = findViewById(R.id.codeTxt);
		codeEdit = findViewById(R.id.code);
		s = "";
		if (json.has("code"))
			s = json.getString("code");
		codeLabel.setText(s);
		codeEdit.setText(s);
		code2Label = findViewById(R.id.code2Txt);
		code2Edit = findViewById(R.id.code2);
		s = "";
		if (json.has("code2"))
			s = json.getString("code2");
		code2Label.setText(s);
		code2Edit.setText(s);
		remarkLabel = findViewById(R.id.remarkTxt);
		remarkEdit = findViewById(R.id.remark);
		s = "";
		if (json.has("remark"))
			s = json.getString("remark");
		remarkLabel.setText(s);
		remarkEdit.setText(s);
		textView = findViewById(R.id.area);
		// Area defaults to "0" and always gets the unit appended; for example, an area of "3.5" is
		// shown as 3.5 followed by the unit.
		s = "0";
		if (json.has("area"))
			s = json.getString("area");
		s = s + "亩";
		textView.setText(s);
		membersTable = findViewById(R.id.members);
		// Header row 0 is kept and the old member rows are cleared; the member count label is
		// updated only when "members" exists.
		while (membersTable.getChildCount() > 1)
			membersTable.removeViewAt(1);
		if (json.has("members")) {
			inflater = getLayoutInflater();
			JSONArray rows = json.getJSONArray("members");
			textView = findViewById(R.id.member);
			textView.setText(String.format(Locale.CHINA,"%d人", rows.length()));
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				TableRow tr = new TableRow(rootActivity);
				tr.setBackgroundResource(i % 2 == 0 ? R.drawable.bg_row :
						R.drawable.bg_row_striped);
				String name = row.has("name") ? row.getString("name") : "";
				view = inflater.inflate(R.layout.table_text_center, null);
				textView = (TextView)view;
				textView.setText(name);
				tr.addView(view);
				name = row.has("gender") ? row.getString("gender") : "";
				view = inflater.inflate(R.layout.table_text_center, null);
				TextView t = (TextView)view;
				t.setText(name);
				tr.addView(view);
				name = row.has("relation") ? row.getString("relation") : "";
				view = inflater.inflate(R.layout.table_text_center, null);
				t = (TextView)view;
				t.setText(name);
				tr.addView(view);
				name = row.has("idCard") ? row.getString("idCard") : "";
				view = inflater.inflate(R.layout.table_text_center, null);
				t = (TextView)view;
				t.setText(name);
				tr.addView(view);
				name = row.has("remark") ? row.getString("remark") : "";
				view = inflater.inflate(R.layout.table_text_center, null);
				t = (TextView)view;
				t.setText(name);
				tr.addView(view);
				// Member rows use their index as the view id and get no click listener, unlike
				// block rows.
				tr.setId(i);
				tr.setTag(row);
				membersTable.addView(tr);
			}
		}
		findViewById(R.id.btnCrop).setOnClickListener(this);
		operLabel = findViewById(R.id.oper);
		if (json.has("oper"))
			operLabel.setText(json.getString("oper"));
		opTimeLabel = findViewById(R.id.opTime);
		// "opTimer" is read as seconds and multiplied by 1000 before formatting, so 1700000000
		// becomes 1700000000000 milliseconds.
		if (json.has("opTimer"))
			opTimeLabel.setText(AppUtils.formatDateTime(json.getLong("opTimer") * 1000L));

		// onCreate hides this section, and it is shown again only here, after every field has been
		// filled.
		findViewById(R.id.infos).setVisibility(View.VISIBLE);
	}

	/**
	 * Precondition: fillDetails must have run first, because contractLabel, dateLabel and
	 * date2Label are looked up only there. landId is passed under the extra name "fid".
	 */
	public final void openCrop() {
		Intent intent = new Intent(currentActivity, ActivityCrop.class);
		intent.putExtra("fid", landId);
		intent.putExtra("contract", contractLabel.getText().toString());
		intent.putExtra("date", dateLabel.getText().toString());
		intent.putExtra("date2", date2Label.getText().toString());
		startActivity(intent);
	}

	/**
	 * Each label gets visibility1 and its paired editor gets visibility2, so exactly one view of
	 * each pair is shown.
	 */
	public final void setEditMode(boolean editable) {
		int visibility1 = editable ? View.VISIBLE : View.GONE;
		int visibility2 = editable ? View.GONE : View.VISIBLE;

		codeLabel.setVisibility(visibility1);
		codeEdit.setVisibility(visibility2);
		contractLabel.setVisibility(visibility1);
		contractEdit.setVisibility(visibility2);
		idCardLabel.setVisibility(visibility1);
		idCardEdit.setVisibility(visibility2);
		addressLabel.setVisibility(visibility1);
		addressEdit.setVisibility(visibility2);
		methodLabel.setVisibility(visibility1);
		methodSpinner.setVisibility(visibility2);
		dateLabel.setVisibility(visibility1);
		dateEdit.setVisibility(visibility2);
		date2Label.setVisibility(visibility1);
		date2Edit.setVisibility(visibility2);
		codeLabel.setVisibility(visibility1);
		codeEdit.setVisibility(visibility2);
		code2Label.setVisibility(visibility1);
		code2Edit.setVisibility(visibility2);
		remarkLabel.setVisibility(visibility1);
		remarkEdit.setVisibility(visibility2);
		// Every direct child of the infos group is cast to ViewGroup, so the layout must contain
		// only container rows there. Inside those rows, only views without a tag lose their
		// background.
		if (!editable) {
			ViewGroup group = findViewById(R.id.infos);
			int rc, cc;
			rc = group.getChildCount();
			for (int i = 0; i < rc; i++) {
				ViewGroup row = (ViewGroup) group.getChildAt(i);
				cc = row.getChildCount();
				for (int j = 0; j < cc; j++) {
					View v = row.getChildAt(j);
					if (v.getTag() == null)
						v.setBackgroundResource(0);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Clicks repeated on the same id are filtered out before any branch runs.
		if (AppUtils.isDuplicateClick(id))
			return;
		switch (id) {
			case R.id.btnMainMenu:
				// The popup is built on the first menu click and reused after that, so menuCrop
				// can dismiss it safely, since that entry exists only inside the popup.
				if (popupMenu == null) {
					popupMenu = new MenuPopup();
					popupMenu.init(this, R.layout.pop_menu_land, false,
							new MenuBinder(this,5));
				}
				popupMenu.show(view,false, 0, 0, 2, 2);
				break;
			case R.id.btnCancel:
			case R.id.btnBack:
				finish();
				break;
			case R.id.menuCrop:
				popupMenu.dismiss();
				openCrop();
				break;
			// If the row JSON has no "code", getString throws, the stack trace is printed, and no
			// screen opens.
			case R.id.menuBlock:
				JSONObject jsonObject = (JSONObject) view.getTag();
				try {
					Intent intent = new Intent(currentActivity, ActivityBlock.class);
					intent.putExtra("code", jsonObject.getString("code"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnCrop:
				openCrop();
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a session user, the method returns before the layout is set, so the activity
		// stays blank.
		if (AppUtils.sessionUserId <= 0)
			return;
		setContentView(R.layout.activity_land);
		CommonUtils.getInstance().addOverlay(this);

		Intent intent = getIntent();
		landId = intent.getIntExtra("id", NONE);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			View view = StringUtils.setCustomView(actionBar,0F,false, R.layout.action_bar_with_btn);
			if (view != null) {
				TextView textView = view.findViewById(R.id.title);
				textView.setText(R.string.titleFarmland);
				textView = view.findViewById(R.id.subTitle);
				StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textView);
				view.findViewById(R.id.btnBack).setOnClickListener(this);
				ImageView imageView = view.findViewById(R.id.btnMainMenu);
				imageView.setOnClickListener(this);
			}
		}
		getResources();

		View v = findViewById(R.id.infos);
		v.setVisibility(View.GONE);
		if (landId > 0) {
			// The request body is built by hand; for example, landId 42 becomes {"id":42}. A
			// progress indicator is shown before the request starts.
			String s = String.format(Locale.CHINA,"{\"id\":%d}", landId);
			AppUtils.showProgress(this);
			new JsonRequestTask("land.gsp?a=load", s, new LandCallback(this, 0)).execute();
		}
		else {
			// With no id, an empty object gives empty fields, an area of "0" and an empty members
			// table. The JSONException cannot come from it, because every read is guarded by
			// has().
			try {
				fillDetails(new JSONObject());
				setEditMode(false);
			}
			catch (JSONException ignored) {
			}
		}
	}
}

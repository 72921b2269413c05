/*
 * Routes many unrelated callbacks through one class: the constructor stores an integer kind and a
 * target object, and the kind-switching methods cast target to the screen, dialog or widget that
 * kind serves and update it. onActivityResult handles results from a scan screen, an ID-card
 * reader, a search form and a row editor, and onResponse handles server JSON replies for several
 * lists and forms. setupMenu and onAttach always drive a SpinnerEx, and onSuccess always an
 * ActivityUser. updateStatistics, newUnitRecord and groupUnitRecords serve kind 10 and share the
 * unit map and array held on the ActivityUnits target. Each kind must be paired with a target of
 * the type its branch casts to, or a ClassCastException follows.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivityMap;
import com.dradevex.cims.ActivityMyNote;
import com.dradevex.cims.ActivityPersonal;
import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.ActivityShops;
import com.dradevex.cims.ActivityTable;
import com.dradevex.cims.ActivityTableEdit;
import com.dradevex.cims.ActivityTag;
import com.dradevex.cims.ActivityUnits;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.ActivityUsersMonitor;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.util.ObjectsCompat;

/**
 * Implements six callback interfaces so one instance can be handed to any of them; which branch a
 * call takes depends on kind.
 */
public final class CallbackDispatcher3 implements
		ActivityResultCallback,
		JsonCallback4,
		SizeListener,
		SuccessCallback,
		Callback,
		LayoutCallback
{

	/**
	 * Selects the branch in each kind-switching method and is fixed for the object's lifetime.
	 */
	public final int kind;
	/**
	 * Object the callbacks act on, cast per kind; it is public and not final, so it can be
	 * replaced after construction.
	 */
	public Object target;
	
	// ******
	
	public CallbackDispatcher3(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
		
	/**
	 * Sets a default target: kind 23 gets an insertion-ordered set, kind 24 leaves target null,
	 * and any other kind gets an empty string list.
	 */
	public CallbackDispatcher3(int kind) {
        this.kind = kind;
        switch (kind) {
		case 23:
			// LinkedHashSet keeps insertion order and ignores duplicate entries.
			this.target = new LinkedHashSet<>();
			break;

		case 24:
			break;

		default:
			this.target = new ArrayList<String>();
			break;
		}
    }
	
	// ******
	
	@Override
	public void onActivityResult(Object result) {
    	
		switch (kind) {
		// Scan result returned to ActivityMain; nothing happens unless the result is RESULT_OK,
		// the Intent is present and it carries a SCAN_RESULT parcelable.
		case 0: {
			ActivityResult ac_result = ((ActivityResult) result);
			int code = ac_result.getResultCode();
			if (code == Activity.RESULT_OK) {
				Intent data = ac_result.getData();
				if (data != null) {
					HmsScanBase obj = data.getParcelableExtra("SCAN_RESULT");
					if (obj != null) {
						HmsScan hms = (HmsScan) obj;
						String value = hms.showResult;
						String token;
						ActivityMain thisObj = (ActivityMain) target;
						if (value.startsWith("login:")) {
							// 二维码登录
							token = value.substring(6);
							// The token is the text after the six-character prefix, so login:abc
							// gives abc; it is passed with mode 2 to the ActionClickListener2
							// attached to the confirmation dialog's buttons.
							AppUtils.showDualButtonMixed(thisObj.currentActivity,
								R.string.confirm_title, "确定要用当前账号登录电脑端吗？",
								R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
								new ActionClickListener2(thisObj, token, 2));
						} else {
							// Only the first matching prefix is handled, but String.replace
							// removes every occurrence of it in the value, not just the leading
							// one.
							if (AppUtils.serverConfig.qrPrefixes != null) {
								// 二维码简化域名，需先还原
								for (int i = 0; i < AppUtils.serverConfig.qrPrefixes.length; i++) {
									if (value.startsWith(AppUtils.serverConfig.qrPrefixes[i])) {
										value = value.replace(AppUtils.serverConfig.qrPrefixes[i], "");
										break;
									}
								}
							}
							// 扫码后的处理
							try {
								JSONObject object = new JSONObject();
								object.put("code", value);
								// The progress indicator is shown before the request starts; the
								// body is {"code": value} and MainResponseHandler kind 0 receives
								// the reply.
								AppUtils.showProgress(thisObj.currentActivity);
								new JsonRequestTask("qrcode.gsp?a=query", object.toString(),
										new MainResponseHandler(thisObj, 0)).execute(new Void[0]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			break;
		}

		// Any kind other than 0, 3 and 7 treats the result as an ID-card read that fills the
		// fields of an ActivityTableEdit.
		default: {
			ActivityResult ac_result = ((ActivityResult) result);
			if (ac_result.getResultCode() == Activity.RESULT_OK) {
				Intent data = ac_result.getData();
				String idCard = data.getStringExtra("idCard");
				// The 17th character of the ID number (index 16), or the 15th (index 14) of a
				// 15-character number, decides the label: an odd digit gives maleLabel and an
				// even one gives femaleLabel. Any other number shorter than 17 characters makes
				// substring throw.
				int sexPos = idCard.length() == 15 ? 14 : 16;
				int sex = Integer.parseInt(idCard.substring(sexPos, sexPos + 1));
				String sexStr;
				if (sex % 2 > 0) {
					sexStr = AppUtils.serverConfig.maleGender;
				} else {
					sexStr = AppUtils.serverConfig.femaleGender;
				}
				// 扫描身份证后的处理
				int SIZE = ActivityTableEdit.NEW_ROW_ID;
				ActivityTableEdit thisObj = (ActivityTableEdit) target;
				// pass holds the birth date: for 18 characters the digits at 6 to 13, for 15
				// characters 19 followed by the six digits at 6 to 11; any other length leaves it
				// empty.
				String pass = "";
				int cardLen = idCard.length();
				if (cardLen == 15) {
					pass = "19" + idCard.substring(6, 12);
				} else if (cardLen == 18) {
					pass = idCard.substring(6, 14);
				}
				// Inserts dashes after year and month, e.g. 19900115 becomes 1990-01-15; a string
				// shorter than six characters, including the empty one, stays unchanged.
				pass = pass.replaceFirst("(.{4})(.{2})", "$1-$2-");
				String key;
				ExtendField field;
				ArrayList<ExtendField> fieldViews = thisObj.fieldViews;
				SIZE = fieldViews.size();
				// Each field is filled by its key, using the first non-null view in the order
				// checked for that key; keys not listed are left untouched.
				for (int i = 0; i < SIZE; i++) {
					field = fieldViews.get(i);
					key = field.key;
					switch (key) {
					case "sex":
					case "gender":
						if (field.editText != null) {
							field.editText.setText(sexStr);
						} else {
							if (field.spinner != null) {
								field.spinner.setSelected(sexStr);
							}
						}
						break;
					case "idCard":
						if (field.idCardView != null) {
							field.idCardView.setText(idCard);
						} else {
							if (field.editText != null) {
								field.editText.setText(idCard);
							}
						}
						break;
					case "birthDay":
						if (field.editText != null) {
							field.editText.setText(pass);
						}
						break;
					case "name":
						if (field.editText != null) {
							field.editText.setText(data.getStringExtra("name"));
						}
						break;
					case "nation":
					// These keys read the Intent extra of the same name.
					case "origin":
					case "work":
						if (field.editText != null) {
							field.editText.setText(data.getStringExtra(field.key));
						} else {
							if (field.spinner != null) {
								field.spinner.setSelected(data.getStringExtra(field.key));
							}
						}
						break;
					}
				}
			}
			break;
		}

		// Search form result for ActivityPersonal: the returned JSON becomes searchParams, each
		// filter widget is synced to it, and only then is the list reloaded.
		case 3: {
			ActivityResult acResult = (ActivityResult) result;
			ActivityPersonal thisObj = (ActivityPersonal) target;
			if (acResult.getResultCode() == Activity.RESULT_OK) {
				Intent data = acResult.getData();
				try {
					thisObj.searchParams = new JSONObject(data.getStringExtra("search"));
					if (thisObj.searchParams.has("group")) {
						String g = thisObj.searchParams.getString("group");
						// indexOf gives -1 for an unknown group; both -1 and 0 select item 0 with
						// empty text, so a match at index 0 counts as no group.
						int sel = thisObj.groupNames.indexOf(g);
						if (sel < 1) {
							thisObj.groupSpinner.selectItem(0, "");
						} else {
							thisObj.groupSpinner.selectItem(sel, g);
						}
					} else {
						thisObj.groupSpinner.selectItem(0, "");
					}
					if (thisObj.searchParams.has("name")) {
						thisObj.nameEdit.setText(thisObj.searchParams.getString("name"));
					} else {
						// Fields are cleared only when they hold text; absent keys reset the
						// filter rather than keeping the old value.
						if (thisObj.nameEdit.length() > 0) {
							thisObj.nameEdit.setText("");
						}
					}
					if (thisObj.searchParams.has("idCard")) {
						thisObj.idCardEdit.setText(thisObj.searchParams.getString("idCard"));
					} else {
						if (thisObj.idCardEdit.length() > 0) {
							thisObj.idCardEdit.setText("");
						}
					}
					if (thisObj.searchParams.has("phone")) {
						thisObj.telEdit.setText(thisObj.searchParams.getString("phone"));
					} else {
						if (thisObj.telEdit.length() > 0) {
							thisObj.telEdit.setText("");
						}
					}
					if (thisObj.searchParams.has("active")) {
						// active indexes activeOptions directly, so it must lie within that
						// array's bounds.
						int active = thisObj.searchParams.getInt("active");
						thisObj.activeSpinner.selectItem(active, thisObj.activeOptions[active]);
					}
					thisObj.loadList(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		// Row editor result for ActivityTable: the edited row arrives through
		// AppUtils.settingsJson, not the Intent; a positive id replaces the row at itemCount.
		case 7: {
			ActivityResult ac_result = (ActivityResult) result;
			if (ac_result.getResultCode() == Activity.RESULT_OK) {
				Intent data = ac_result.getData();
				int id = data.getIntExtra("id", 0);
				ActivityTable thisObj = (ActivityTable) target;
				if (id > 0) {
					thisObj.selectedRow = AppUtils.settingsJson;
					thisObj.pager.replaceRow(thisObj.itemCount, AppUtils.settingsJson);
				} else if (thisObj.loadedCount >= thisObj.totalCount) {
					JSONArray rows = new JSONArray();
					rows.put(AppUtils.settingsJson);
					try {
						thisObj.pager.appendRows(rows, thisObj.totalCount);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Both counters grow by one so they stay in step, e.g. 20 of 20 becomes 21 of
					// 21 before the result text is refreshed.
					thisObj.loadedCount++;
					thisObj.totalCount ++;
					ActivityTable.updateResultText(thisObj);
				}
			}
			break;
		}
		}
    }
	
	// ******
	
	@Override
	public void onResponse(JSONObject object) {
		// Each branch treats a null reply as an error toast and a positive ret as a server error
		// dialog; only ret of zero or less runs the success path.
		switch (kind) {
		case 1: {
			// On success the map screen returns its coordinates, plus the server's timer when type
			// is 1, to its caller and finishes.
			ActivityMap thisObj = (ActivityMap) target;
			if (object != null) {
				try {
					final int code = object.getInt("ret");
					if (code > 0) {
						AppUtils.showErrorDialog(thisObj.rootActivity, code, object, null);
					} else {
						AppUtils.showToastRes(thisObj.rootActivity, R.string.success);
						Intent intent = thisObj.getIntent();
						if (thisObj.type == 1) {
							intent.putExtra("timer", object.getLong("timer"));
						}
						intent.putExtra("lng", thisObj.longitude);
						intent.putExtra("lat", thisObj.latitude);
						thisObj.setResult(Activity.RESULT_OK, intent);
						thisObj.finish();
					}
				} catch (JSONException e) {
					// A missing or malformed field lands here and shows the JSON error toast.
					e.printStackTrace();
					AppUtils.showToastRes(thisObj.rootActivity, R.string.jsonError);
				}
			} else {
				AppUtils.showToastRes(thisObj.rootActivity, R.string.error);
			}
			break;
		}

		case 2: {
			ActivityMyNote thisObj = (ActivityMyNote) target;
			// The loading view is hidden and hasMore set before the reply is checked, so both
			// happen on errors too.
			thisObj.loadingView.setVisibility(View.GONE);
			thisObj.hasMore = true;
			if (object != null) {
				try {
					final int code = object.getInt("ret");
					if (code > 0) {
						AppUtils.showErrorDialog(thisObj.rootActivity, code, object, null);
					} else {
						final int total = object.getInt("total");
						// lastRow takes the server total, while rowOffset takes what appendRows
						// returns and is the loaded count shown in the status text.
						thisObj.lastRow = total;
						if (object.has("rows")) {
							JSONArray rows = object.getJSONArray("rows");
							thisObj.rowOffset = thisObj.tableHelper.appendRows(rows, total);
						}
						thisObj.resultView.setText(
								String.format(Locale.getDefault(), "加载 %d 共 %d 条", thisObj.rowOffset, total));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppUtils.showToastRes(thisObj.rootActivity, R.string.error);
			}
			break;
		}

		case 5: {
			// The adapter's clickListener must be the ActivitySchedule, which supplies the dialog
			// parent and the result text.
			RecordListAdapter thisObj = (RecordListAdapter) target;
			if (object != null) {
				try {
					String text;
					final int code = object.getInt("ret");
					if (code > 0) {
						AppUtils.showErrorDialog(((ActivitySchedule) thisObj.clickListener).rootActivity, code, object, null);
					} else {
						JSONArray rows = object.getJSONArray("rows");
						// totalCount is set to the size of this page only. loadedCount is the total
						// gathered so far, because rows are added and never cleared here.
						thisObj.totalCount = rows.length();
						for (int i = 0; i < thisObj.totalCount; i++) {
							thisObj.rows.put(rows.get(i));
						}
						thisObj.loadedCount = thisObj.rows.length();
						text = String.format(Locale.CHINA, "加载 %d 共 %d 条", thisObj.loadedCount, thisObj.totalCount);
						((ActivitySchedule) thisObj.clickListener).resultText.setText(text);
						// Redraws the list after the new rows are added.
						thisObj.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AppUtils.showToastRes(((ActivitySchedule) thisObj.clickListener).rootActivity, R.string.jsonError);
				}
			} else {
				AppUtils.showToastRes(((ActivitySchedule) thisObj.clickListener).rootActivity, R.string.error);
			}
			break;
		}

		case 9: {
			ActivityTag thisObj = (ActivityTag) target;
			thisObj.loadingView.setVisibility(View.GONE);
			thisObj.hasMore = true;
			// A reply that arrives when currentActivity is null shows the error toast instead of
			// being applied.
			if (object != null && thisObj.currentActivity != null) {
				try {
					final int code = object.getInt("ret");
					if (code > 0) {
						AppUtils.showErrorDialog(thisObj.rootActivity, code, object, null);
					} else {
						thisObj.totalCount = object.getInt("total");
						if (object.has("rows")) {
							int colSize = thisObj.arrayFields.size();
							JSONArray rows = object.getJSONArray("rows");
							String key;
							// values of these columns become JSON arrays
							for (int i = 0; i < colSize; i++) {
								key = (String) thisObj.arrayFields.get(i);
								for (int j = 0; j < rows.length(); j++) {
									JSONObject row = rows.getJSONObject(j);
									if (row.has(key)) {
										if (row.getString(key).startsWith("[")) {
											// A value starting with [ that is not valid JSON
											// throws, which ends the branch before any rows are
											// appended.
											row.put(key, new JSONArray(row.getString(key)));
										} else {
											JSONArray array = new JSONArray();
											array.put(row.getString(key));
											row.put(key, array);
										}
									}
								}
							}
							thisObj.loadedCount = thisObj.table.appendRows(rows, thisObj.totalCount);
						}
						thisObj.updateResultText();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppUtils.showToastRes(thisObj.rootActivity, R.string.error);
			}
			break;
		}

		// Unit overview: a record is made for each name in unit, then the family, place, lease,
		// house and note rows are grouped under their unit; units found only in those lists are
		// added after them.
		case 10: {
			ActivityUnits thisObj = (ActivityUnits) target;
			if (object != null) {
				try {
					final int code = object.getInt("ret");
					if (code > 0) {
						AppUtils.showErrorDialog(thisObj.rootActivity, code, object, null);
					} else {
						JSONObject unit;
						JSONArray rows;
						String key;
						// unitArray and extras are replaced rather than cleared, so grouping
						// starts from this reply's unit list alone.
						thisObj.unitArray = new JSONArray();
						thisObj.extras = new HashMap<String, JSONObject>();
						JSONArray array = object.getJSONArray("unit");
						for (int i = 0; i < array.length(); i++) {
							key = array.getString(i);
							unit = newUnitRecord(key);
							thisObj.unitArray.put(unit);
							thisObj.extras.put(key, unit);
						}
						rows = object.getJSONArray("family");
						// The family, place and lease row counts are kept in selectedIndex,
						// columnCount and rowCount, which updateStatistics reads.
						thisObj.selectedIndex = rows.length();
						groupUnitRecords("family", rows, rows.length());
						rows = object.getJSONArray("place");
						thisObj.columnCount = rows.length();
						groupUnitRecords("place", rows, rows.length());
						rows = object.getJSONArray("lease");
						thisObj.rowCount = rows.length();
						groupUnitRecords("lease", rows, rows.length());
						rows = object.getJSONArray("house");
						groupUnitRecords("house", rows, rows.length());
						rows = object.getJSONArray("note");
						groupUnitRecords("note", rows, rows.length());
						// Statistics run after grouping so extras already holds every unit.
						updateStatistics();
						thisObj.tableHelper.clearRows();
						thisObj.tableHelper.appendRows(thisObj.unitArray, thisObj.unitArray.length());
						// When opened from a QR scan, the first unit is selected and shown once;
						// the flag is cleared first so later reloads do not repeat it.
						if (thisObj.fromQrcode) {
							thisObj.fromQrcode = false;
							if (thisObj.unitArray.length() > 0) {
								thisObj.tableHelper.selectRow(0);
								thisObj.unitData = thisObj.unitArray.getJSONObject(0);
								ActivityUnits.showUnitDetails(thisObj);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppUtils.showToastRes(thisObj.rootActivity, R.string.error);
			}
			break;
		}

		case 12: {
			ActivityUsersMonitor thisObj = (ActivityUsersMonitor) target;
			if (object != null) {
				try {
					final int code = object.getInt("ret");
					if (code > 0) {
						AppUtils.showErrorDialog(thisObj.rootActivity, code, object, null);
						thisObj.resultText.setText(R.string.error);
					} else {
						// The table is rebuilt on each reply; the value appendRows returns is
						// shown as the online count.
						thisObj.tableHelper.clearRows();
						JSONArray rows = object.getJSONArray("users");
						int total = thisObj.tableHelper.appendRows(rows, -1);
						thisObj.resultText.setText(String.format(Locale.CHINA, "共 %d 人在线", total));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppUtils.showToastRes(thisObj.rootActivity, R.string.error);
			}
			break;
		}

		case 15:
			// For an existing note the whole reply goes to the callback, for a new one only its
			// note object, and nothing if that is absent; the dialog closes after any success.
			AddNoteDialog topObj = (AddNoteDialog) target;
			if (object != null) {
				try {
					int code = object.getInt("ret");
					if (code > 0) {
						AppUtils.showErrorDialog(topObj.activity, code, object, null);
					} else {
						AppUtils.showToastRes(topObj.activity, R.string.success);
						if (topObj.noteId > 0) {
							topObj.callback.onResult(object);
						} else if (object.has("note")) {
							topObj.callback.onResult(object.getJSONObject("note"));
						}
						AppUtils.dismissTopDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AppUtils.showToastRes(topObj.activity, R.string.jsonError);
				}
			} else {
				AppUtils.showToastRes(topObj.activity, R.string.error);
			}
			break;

		default: {
			// Any other kind targets a TableListController; rows replaces its row array and
			// populateTable redraws it. A missing total still throws and skips the update.
			TableListController thisObj = (TableListController) target;
			if (object != null) {
				try {
					final int code = object.getInt("ret");
					if (code > 0) {
						AppUtils.showErrorDialog(thisObj.activity, code, object, null);
					} else {
						int total = object.getInt("total");
						thisObj.rows = object.getJSONArray("rows");
						TableListController.populateTable(thisObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppUtils.showToastRes(thisObj.activity, R.string.error);
			}
			break;
		}
		}
	}
	
	// ******
	
	@Override
	public void setupMenu(LinearLayout layout) {
		// Fills the drop-down of a multi-select SpinnerEx with one item per entry, its view id
		// equal to its index, all sharing one clickListener, each marked checked or unchecked from
		// selectedIndices.
		SpinnerEx thisObj = (SpinnerEx) target;
		int SIZE = thisObj.items.size();
		thisObj.container = layout;
		LayoutInflater inflater = LayoutInflater.from(thisObj.getContext());
		TextView item;
		for (int i = 0; i < SIZE; i++) {
			item = (TextView) inflater.inflate(R.layout.spinner_item_mulit, null);
			item.setText((CharSequence) thisObj.items.get(i));
			item.setId(i);
			
			item.setOnClickListener(thisObj.clickListener);
			layout.addView(item);
			
			if (!thisObj.selectedIndices.contains(Integer.valueOf(i))) {
				item.setCompoundDrawables(thisObj.uncheckedIcon, null, null, null);
			} else {
				item.setCompoundDrawables(thisObj.checkedIcon, null, null, null);
			}
		}
		// Editable spinners get a trailing custom entry with id -1, which cannot match an item
		// index.
		if (!thisObj.readonly) {
			item = (TextView) inflater.inflate(R.layout.spinner_item_add, null);
			item.setId(-1);
			item.setText(R.string.btn_custom);
			item.setOnClickListener(thisObj.clickListener);
			layout.addView(item);
		}
		// Keeps the menu at least as wide as the spinner.
		layout.setMinimumWidth(thisObj.getWidth());
	}
	
	// ******
	
	@Override
	public void onAttach(LinearLayout tree) {
		// Children are enabled by position from enabledFlags, so the flags must follow item order
		// and not outnumber the children; the custom entry past them is left as is.
		SpinnerEx thisObj = (SpinnerEx) target;
		int SIZE = thisObj.enabledFlags.size();
		for (int i = 0; i < SIZE; i++) {
			tree.getChildAt(i).setEnabled(thisObj.enabledFlags.get(i));
        }
	}
	
	@Override
	public void onComplete() {
		// Kind 13 searches units for the building typed in an AddAddressDialog; any other kind
		// refreshes a ResidentEditDialog's unit from its building and unit text. requireNonNull
		// turns a null Editable into a NullPointerException.
		switch (kind) {
		case 13: {
			AddAddressDialog thisObj= (AddAddressDialog) target;
			Editable editable = thisObj.buildingView.getText();
			Objects.requireNonNull(editable);
			thisObj.searchUnits(editable.toString());
			break;
		}
		
		default:
			ResidentEditDialog resident = (ResidentEditDialog) target;
			ResidentEditDialog.refreshUnit(resident,
					Objects.requireNonNull(resident.buildingView.getText()).toString(),
					Objects.requireNonNull(resident.unitSpinner.getText()).toString(),
					true);
			break;
		}
    }
	
	// ******
	
	@Override
	public void onSuccess() {
		// Redraws the ActivityUser row whose index is stored in pendingCount.
		ActivityUser thisObj = (ActivityUser) target;
		thisObj.tableHelper.updateRow(thisObj.pendingCount);
	}
	
	// ******
	
	@Override
	public void onSizeChanged(int position, int len) {
		
		// Kind 6 shows only the input at position; kind 17 disables item position and re-enables
		// item len; other kinds enable the status spinner only at position 0.
		switch (kind) {
		case 6: {
			ActivityShops thisObj = (ActivityShops) target;
			int SIZE = thisObj.inputs.length;
			for (int i = 0; i < SIZE; i++) {
				thisObj.inputs[i].setVisibility(i == position ? View.VISIBLE : View.GONE);
			}
			// A position past the last input hides every input and shows extendEdit; with 3
			// inputs, position 3 shows only extendEdit.
			if (position < thisObj.inputs.length) {
				thisObj.extendEdit.setVisibility(View.GONE);
			} else {
				thisObj.extendEdit.setVisibility(View.VISIBLE);
			}
			break;
		}

		case 17: {
			UserEditDialog thisObj = (UserEditDialog) target;
			if (thisObj.canEditCommunity) {
				// A negative len skips re-enabling, so only item position is disabled.
				if (len >= 0) {
					thisObj.cidsSpinner.setItemEnabled(len, true);
				}
				thisObj.cidsSpinner.setItemEnabled(position, false);
			}
			break;
		}
			
		default:
			ResidentSearchForm thisObj = (ResidentSearchForm) target;
			thisObj.statusSpinner.setEnabled(position == 0);
			break;
		}
	}
	
	// ******
	
	public void updateStatistics() {
		// Reads the counts stored by kind 10 and fills the summary views; percentages are taken
		// against the unit count.
		ActivityUnits thisObj = (ActivityUnits) target;
		
		int SIZE = thisObj.extras.size();
		// count adds the family and place row counts.
		int count = thisObj.selectedIndex + thisObj.columnCount;
		
		thisObj.totalView.setText(String.format(Locale.CHINA, "%d", SIZE));
		
		float rowPercent = 0.f;
		float colPercent = 0.f;
		
		// With no units both percentages stay 0.0 rather than becoming NaN or infinity; 40 units
		// with 10 lease rows give 25.0, and several rows per unit can push a value past 100.
		if (SIZE > 0) {
			rowPercent = (float) thisObj.rowCount / (float) SIZE * 100;
			colPercent = (float) count / (float) SIZE * 100;
		}
		
		thisObj.leaseView.setText(String.format(Locale.CHINA, "%d", thisObj.rowCount));
		thisObj.leasePView.setText(String.format(Locale.CHINA, "%.1f", rowPercent));
		
		thisObj.enterView.setText(String.format(Locale.CHINA, "%d", count));
		thisObj.enterPView.setText(String.format(Locale.CHINA, "%.1f", colPercent));
		
		thisObj.familyView.setText(String.format(Locale.CHINA, "%d", thisObj.selectedIndex));
		thisObj.shopView.setText(String.format(Locale.CHINA, "%d", thisObj.columnCount));
	}
	
	/**
	 * Builds an empty record for one unit, with an empty array under each key that
	 * groupUnitRecords fills.
	 */
	public static JSONObject newUnitRecord(String unit) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("unit", unit);
		object.put("family", new JSONArray());
		object.put("place", new JSONArray());
		object.put("lease", new JSONArray());
		object.put("house", new JSONArray());
		object.put("note", new JSONArray());
		return object;
	}
	
	/**
	 * Appends each of the first length rows to its unit's array under key, found by the row's unit
	 * string in extras; an unknown unit gets a new record in both unitArray and extras, so later
	 * rows join it. A row without unit throws JSONException.
	 */
	public void groupUnitRecords(String key, JSONArray array, int length) throws JSONException {
		String unit;
		JSONObject unitObj;
		JSONObject row;
		for (int i = 0; i < length; i++) {
			row = array.getJSONObject(i);
			unit = row.getString("unit");
			ActivityUnits thisObj = (ActivityUnits) target;
			unitObj = (JSONObject) thisObj.extras.get(unit);
			if (unitObj != null) {
				unitObj.getJSONArray(key).put(row);
			} else {
				unitObj = newUnitRecord(unit);
				unitObj.getJSONArray(key).put(row);
				thisObj.unitArray.put(unitObj);
				thisObj.extras.put(unit, unitObj);
			}
		}
	}
}

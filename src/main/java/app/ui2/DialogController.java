/*
 * Drives two unrelated dialogs, chosen by the constructor that runs and recorded in mode: mode 1
 * adds or edits a server address preset, and mode 0 picks several household members for a move-out
 * record. The loosely typed fields change meaning with mode, so every cast in onClick depends on
 * it. extra holds the scheme string or the MemberResultCallback, selection holds the built address
 * or an ArrayList of member ids, owner holds the StringResultListener or the confirm button, and
 * handler holds the original host or the row click listener. Row taps in mode 0 go to
 * ActionClickListener action 3, which edits selection and enables the confirm button.
 */
package app.ui2;

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DialogController implements View.OnClickListener {
	public final int mode;
	public final BaseActivity activity;
	public Object extra;
	public final Object owner;
	public final EditTextEx input;
	public Serializable selection;
	public final Object handler;

	/**
	 * A null host opens an empty add form that defaults to https and hides the delete button; a
	 * non-null host pre-fills the form and wires delete.
	 */
	public DialogController(final BaseActivity activity, final String host, StringResultListener listener) {
		mode = 1;
		extra = "https"; // 添加前协议类型
		selection = "";

		this.activity = activity;
		this.handler = host;
		this.owner = listener;

		Window win = AppUtils.showIconTextDialog(activity, R.layout.dialog_server, R.drawable.ic_server,
				"添加服务器端预设", 0, this);

		RadioGroup rg = win.findViewById(R.id.tls);
		RadioButton rb = win.findViewById(R.id.http);
		RadioButton rs = win.findViewById(R.id.https);
		rg.setOnCheckedChangeListener(new CheckedChangeHandler(this, 3));

		input = win.findViewById(R.id.host);
		input.requestFocus();

		if (host != null) {
			if (host.startsWith("http://")) {
				rb.setChecked(true);
				extra = "http";
				final String addr = host.substring(7);
				selection = addr;
				input.setText(addr);
			} else if (host.startsWith("https://")) {
				rs.setChecked(true);
				extra = "https";
				final String addr = host.substring(8);
				selection = addr;
				input.setText(addr);
			}
		} else {
			rs.setChecked(true);
		}

		win.findViewById(R.id.btn1).setOnClickListener(this);
		if (host != null) {
			win.findViewById(R.id.btn3).setOnClickListener(this);
		} else {
			win.findViewById(R.id.btn3).setVisibility(View.GONE);
		}

		Button btnOK = win.findViewById(R.id.btn2);
		btnOK.setOnClickListener(this);
	}

	/**
	 * Builds the member table from items, and the row whose object equals data starts checked.
	 */
	public DialogController(BaseActivity activity, JSONArray items, JSONObject data,
	                        MemberResultCallback callback) {
		mode = 0;
		selection = new ArrayList<Integer>();
		handler = new ActionClickListener(3, this);

		this.activity = activity;
		this.extra = callback;
		final LayoutInflater inflater = activity.getLayoutInflater();
		Window win = AppUtils.showIconTextDialog(activity, R.layout.dialog_out, R.drawable.ic_person_plus,
				"多人 迁出登记", 0, this);

		CommonUtils.getInstance().addOverlayToWindow(activity, win);

		owner = win.findViewById(R.id.btn2);
		((View)owner).setOnClickListener(this);
		win.findViewById(R.id.btn1).setOnClickListener(this);

		input = win.findViewById(R.id.note);
		win.findViewById(R.id.prompt).setVisibility(View.VISIBLE);
		win.findViewById(R.id.rows).setVisibility(View.VISIBLE);
		final int max = items.length();
		final TableLayout tl = win.findViewById(R.id.list);

		// 保留表头，清除其余行
		tl.removeViews(1, tl.getChildCount() - 1);
		// Rows whose relation equals the configured excluded relation are disabled, striped and
		// given no id or listener, so they can never enter the selection; other rows carry the
		// person id as their view id and the JSON as their tag.
		for (int n = 0; n < max; ++n) {
			try {
				final JSONObject person = items.getJSONObject(n);
				final TableRow tr = new TableRow(this.activity);
				final int pid = person.getInt("id");
				final String rlt = person.getString("relation");

				TextView tv = (TextView)inflater.inflate(R.layout.table_text_center, null);
				if (rlt.equals(AppUtils.serverConfig.excludedRelation)) {
					tr.setEnabled(false);
					tr.setBackgroundResource(R.drawable.bg_row_striped);
					tv.setText("");
				} else {
					tr.setBackgroundResource(R.drawable.bg_row);
					tr.setId(pid);
					tr.setTag(person);
					tr.setOnClickListener((ActionClickListener)handler);

					if (data.equals(person)) {
						tv.setText("✔️");
						((ArrayList<Integer>)selection).add(pid);
					}
				}
				// Every row gets five cells in order: check mark, relation, name, gender and an
				// optional birthday.
				tr.addView(tv);

				tv = (TextView)inflater.inflate(R.layout.table_text_center, null);
				tv.setText(rlt);
				tr.addView(tv);

				tv = (TextView)inflater.inflate(R.layout.table_text_center, null);
				tv.setText(person.getString("name"));
				tr.addView(tv);

				tv = (TextView)inflater.inflate(R.layout.table_text_center, null);
				tv.setText(person.getString("gender"));
				tr.addView(tv);

				tv = (TextView)inflater.inflate(R.layout.table_text_center, null);
				if (person.has("birthday")) {
					tv.setText(person.getString("birthday"));
				}
				tr.addView(tv);

				tl.addView(tr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		input.requestFocus();
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 1: {
				// 添加服务器端预设对话框回调
				final int id = v.getId();
				if (id == R.id.btn2) {
					if (input.length() == 0) {
						AppUtils.shakeWithMessage(activity, input, "请输入");
					} else {
						String addr = input.getText().toString();
						selection = (String)extra;
						selection = ((String)selection) + "://";
						if (input.length() > 0) {
							selection = ((String)selection) + addr;
						}

						Log.d("服务器端", (String)selection);
						// 域名:端口
						Pattern pattern = Pattern.compile(
								"(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(:[0-9]{1,5})");
						// Only the bare address without scheme is checked, and a colon followed by
						// 1 to 5 digits is required, so server.example:7788 passes and
						// server.example fails; a failed check keeps the dialog open and shows an
						// alert.
						Matcher matcher = pattern.matcher(addr);
						if (matcher.matches()) {
							((StringResultListener)owner).onValue((String)selection);
							AppUtils.dismissTopDialog();
						} else {
							AppUtils.showTextAlert(activity, "错误",
									"服务器地址格式错误，正确格式为：\n域名(或IP):端口号，如：\nserver.example:7788",
									R.string.btn_ok, 0, this);
						}
					}
				} else if (id == R.id.btn3) {
					Resources res = activity.getResources();
					AppUtils.showDualButtonMixed(activity, R.string.alert_delete_title,
							res.getString(R.string.alert_delete, (String)handler),
							R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
							new ActionClickListener(6, this));
				} else {
					AppUtils.dismissTopDialog();
				}
				break;
			}
			case 0:
			default: {
				final int id = v.getId();
				// Repeated taps on the same id are dropped before any action runs.
				if (!AppUtils.isDuplicateClick(id)) {
					if (id == R.id.btn1) {
						AppUtils.dismissTopDialog();
					} else if (id == R.id.btn2) {
						// The checked ids are copied in tap order, the dialog is closed, and the
						// activity's fields are set before confirmLeave runs; for example, ids 12
						// and 15 give a label counting 2 people.
						final JSONArray items = new JSONArray();
						for (final int pid : (ArrayList<Integer>)selection) {
							items.put(pid);
						}

						AppUtils.dismissTopDialog();
						final String remark = input.getText().toString();
						MemberResultCallback cntx = (MemberResultCallback)extra;
						ActivityMember member = cntx.activity;
						member.memberLabel = String.format(Locale.CHINA, "共 %d 人", items.length());
						member.pendingName = remark;
						member.selectedIds = items;
						member.confirmLeave();
					}
				}
			}
		}
	}
}

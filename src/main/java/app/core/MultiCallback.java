/*
 * Holds many unrelated callback roles in one class. The int kind chosen at construction selects a
 * branch in the switch-based methods, and target holds the object that role works on, cast to
 * whatever type the called method expects. Constructors fill target with a given object, a
 * StreamDecoder, a thread pool, a big-endian ByteBuffer or a ContentInfo. Many methods turn server
 * JSON replies into activity state, counters and labels, where an int "ret" above zero leads to an
 * error dialog. Others report RecyclerView layout bounds, copy a stream into a file through a
 * pooled buffer, log profile-install results, or run tasks on the shared executor that getInstance
 * hands out.
 */
package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.ContentInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.dradevex.cims.ActivityAnalyse;
import com.dradevex.cims.ActivityAsk4Leave;
import com.dradevex.cims.ActivityAsk4Leaves;
import com.dradevex.cims.ActivityBlocks;
import com.dradevex.cims.ActivityCrop;
import com.dradevex.cims.ActivityEAppointments;
import com.dradevex.cims.ActivityEReport;
import com.dradevex.cims.ActivityEReports;
import com.dradevex.cims.ActivityEmployee;
import com.dradevex.cims.ActivityFY;
import com.dradevex.cims.ActivityInspect;
import com.dradevex.cims.ActivityInspectLog;
import com.dradevex.cims.ActivityLease;
import com.dradevex.cims.ActivityLogin;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import app.asset.Dispatcher;
import app.asset.StreamDecoder;
import app.asset.MultiDataLoaderFactory;
import androidx.core.graphics.Insets;
import app.ui.cell.ViewHolderCallback;
import app.ui2.ActionCallback2;
import app.ui2.AppUtils;
import app.ui2.ClickListener;
import app.ui2.JsonCallback4;
import app.ui2.KinsfolkAdapter;
import app.ui2.LayoutCallback;
import app.ui2.PickCallback;
import app.ui2.SizeListener;
import app.ui2.TableView;
import app.ui2.UnitCallback;
import app.ui2.MenuClickListener;
import util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each interface method casts target to the type its role needs, so calling a method that does not
 * match the object stored in target fails with ClassCastException. Only the constructors,
 * onSizeChanged, onResponse and toString look at kind.
 */
public final class MultiCallback implements ModelLoaderFactory, Encoder, ViewHolderCallback,
        UnitCallback, LayoutCallback, PickCallback, ActionCallback2, SizeListener,
        JsonCallback4, ActivityResultCallback {

    /**
     * Volatile so that the unsynchronized first check in getInstance never sees a half-built
     * instance.
     */
    public static volatile MultiCallback singletonInstance;
    /**
     * Values read in the shown code are 1, 11, 14, 15, 16, 19, 21, 24, 26, 27 and 28, plus 4 set
     * by the buffer constructor. Any other value takes the default branch of each switch.
     */
    public final int kind;
    /**
     * Its runtime type depends on the role: an activity, adapter, listener, layout manager,
     * buffer, pool or ContentInfo, as each method's cast shows.
     */
    public final Object target;

    /**
     * Stores both values as given, with no check that target suits the methods that kind will
     * reach.
     */
    public MultiCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 1 holds a StreamDecoder for createHelper; every other kind holds the thread pool that
     * execute() uses.
     */
    public MultiCallback(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                target = new StreamDecoder(7);
                break;
            default:
                // With 8 processors the pool has 8 core threads and a maximum of 16, and threads
                // beyond the core count end after 10 idle seconds. Because the queue has no bound,
                // tasks wait in it once the core threads are busy.
                ThreadFactory threadFactory = new AMapThreadFactory();
                LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
                int core = Runtime.getRuntime().availableProcessors();
                // AbortPolicy throws RejectedExecutionException when a task is refused, and
                // execute(Runnable) catches and prints it.
                ThreadPoolExecutor exec = new ThreadPoolExecutor(core, core * 2, 10, TimeUnit.SECONDS,
                        queue, threadFactory, new ThreadPoolExecutor.AbortPolicy());
                target = exec;
        }
    }

    /**
     * ByteBuffer.wrap shares the array rather than copying it, so later writes to data show up in
     * reads. Position starts at 0, reads are big-endian, and a limit larger than data.length
     * throws IllegalArgumentException.
     */
    public MultiCallback(byte[] data, int limit) {
        this.kind = 4;
        target = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).limit(limit);
    }

    public MultiCallback(ContentInfo clip) {
        this.kind = 11;
        // A null clip fails here with NullPointerException instead of later in the accessors.
        target = Objects.requireNonNull(clip);
    }

    /**
     * Double-checked locking: only the first caller, or callers racing with it, take the lock. The
     * instance is built with kind 0, so it takes the thread-pool branch of the constructor.
     */
    public static MultiCallback getInstance() {
        if (MultiCallback.singletonInstance == null) {
            synchronized (MultiCallback.class) {
                if (MultiCallback.singletonInstance == null) {
                    MultiCallback.singletonInstance = new MultiCallback(0);
                }
            }
        }
        return MultiCallback.singletonInstance;
    }

    // Applies the login screen setup returned by the server.
    private void onSetupLoaded(JSONObject result) {
        // Reached from onResponse with kind 28, so target must be the login activity.
        ActivityLogin login = (ActivityLogin) target;
        if (result != null) {
            try {
                int code = result.getInt("ret");
                // A positive ret shows the server error and then a fixed alert, and no setup is
                // applied. When ret is zero or less and there is no "setup" key, nothing is shown
                // and the progress indicator is not dismissed here.
                if (code > 0) {
                    AppUtils.showErrorDialog(login.rootActivity, code, result, null);
                    AppUtils.showSimpleAlert(login.rootActivity, R.string.alert_error_title, R.string.load_setup_error,
                            R.string.alert_btn_i_know, 0, login);
                } else if (result.has("setup")) {
                    JSONObject setup = result.getJSONObject("setup");
                    // The setup is saved and the progress indicator dismissed before any view is
                    // touched, so a later JSON error still leaves the setup stored.
                    AppUtils.saveSetup(setup);
                    AppUtils.dismissProgress();
                    if (setup.has("unit")) {
                        TextView unitView = (TextView) login.findViewById(R.id.useUnit);
                        String unit = setup.getString("unit");
                        // GONE removes the unit line from the layout completely when the server
                        // sends an empty string.
                        if (unit.isEmpty()) {
                            unitView.setVisibility(View.GONE);
                        } else {
                            unitView.setText(unit);
                            unitView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (setup.has("alarm")) {
                        // The alarm needs both "title" and "msg". If either is missing, a
                        // JSONException skips all remaining steps and shows the jsonError toast.
                        JSONObject alarm = setup.getJSONObject("alarm");
                        AppUtils.showTextAlert(login.currentActivity, alarm.getString("title"),
                                alarm.getString("msg"), R.string.alert_btn_i_know, 0, login);
                    }
                    if (setup.has("msg")) {
                        ViewGroup msgGroup = (ViewGroup) login.findViewById(R.id.msg);
                        JSONArray messages = setup.getJSONArray("msg");
                        int count = messages.length();
                        // An empty array leaves the old message views in place. Only a non-empty
                        // one clears the group and rebuilds it.
                        if (count > 0) {
                            msgGroup.removeAllViews();
                            LayoutInflater inflater = LayoutInflater.from(login.rootActivity);
                            for (int i = 0; i < count; i++) {
                                JSONObject message = messages.getJSONObject(i);
                                if (message.has("i")) {
                                    TextView itemView = (TextView) inflater.inflate(R.layout.item_msg, null);
                                    // The argument to replaceAll is a regex, so the pipe must be
                                    // escaped. Example: "line1|line2" is shown on two lines.
                                    itemView.setText(message.getString("i").replaceAll("\\|", "\n"));
                                    if (message.has("s")) {
                                        // TextView.setTextSize(float) treats the value as scaled
                                        // pixels.
                                        itemView.setTextSize(message.getInt("s"));
                                    }
                                    if (message.has("a")) {
                                        // The "a" value is stored as the view's tag, and the click
                                        // goes to the login activity, so the tag is the only
                                        // per-message data the click handler can get from the
                                        // view.
                                        itemView.setTag(message.getString("a"));
                                        itemView.setOnClickListener(login);
                                    }
                                    msgGroup.addView(itemView);
                                }
                            }
                        }
                    }
                    // The same R.id.msg container that holds the messages is cast to ViewFlipper
                    // here, and the interval is in milliseconds.
                    if (setup.has("loginTM")) {
                        int interval = setup.getInt("loginTM");
                        ((ViewFlipper) login.findViewById(R.id.msg)).setFlipInterval(interval);
                    }
                }
            } catch (JSONException e) {
                // A JSONException at any step stops the remaining steps, while changes already
                // applied stay in place.
                AppUtils.showToastRes(login.rootActivity, R.string.jsonError);
                Log.e("Err", e.toString());
            }
        } else {
            // A null result means the request produced no body, so only a generic error toast
            // appears.
            AppUtils.showToastRes(login.rootActivity, R.string.error);
        }
    }

    /**
     * The request is not used. Every helper shares this object's StreamDecoder.
     */
    @Override
    public ModelLoader build(MultiModelLoaderFactory url) {
        return new MultiDataLoaderFactory(1, (StreamDecoder) target);
    }

    /**
     * Empty, since build creates nothing per call that would need releasing.
     */
    @Override
    public void teardown() {
    }

    /**
     * Unlike execute(Runnable), this overload takes no task: target is a Dispatcher whose own
     * target is the crop activity, and it reloads that activity's crop list.
     */
    @Override
    public void execute() {
        ActivityCrop me = (ActivityCrop) ((Dispatcher) target).target;
        me.loadCrops();
    }

    /**
     * Takes one newly saved row and adds it to the employee table only when it would sit at the
     * end of what is already loaded.
     */
    @Override
    public void onResult(JSONObject result) {
        ActivityEmployee me = (ActivityEmployee) target;
        // Example: totalRows 5 and totalPages 5 append the row at position 5 and raise both to 6.
        // With totalRows 3 and totalPages 5, the row is not added, because rows before it are
        // still unloaded.
        if (me.totalRows >= me.totalPages) {
            try {
                JSONArray rows = new JSONArray();
                rows.put(result);
                me.tableHelper.appendRows(rows, me.totalPages);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The increments sit outside the try, so they also run when appendRows throws.
            ++me.totalRows;
            ++me.totalPages;
            ActivityEmployee.updateCountLabel(me);
        }
    }

    /**
     * Appends one picked record and redraws every record on the screen.
     */
    @Override
    public void onPicked(int id, int dose, String type, String time, String clinic) {
        ActivityFY me = (ActivityFY) target;
        JSONObject item = new JSONObject();

        try {
            item.put("id", id);
            item.put("type", type);
            item.put("dose", dose);
            item.put("time", time);
            item.put("clinic", clinic);

            JSONArray rows = me.records;
            // Putting at index length() appends. Example: 3 records become 4, with the new one at
            // index 3.
            rows.put(rows.length(), item);
            me.showRecords(me.records);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling a pick leaves records unchanged.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onActivityResult(Object result) {
        // Results other than RESULT_OK are ignored entirely.
        int resultCode = ((ActivityResult) result).getResultCode();
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = ((ActivityResult) result).getData();

            // An id of 0, or no id extra at all, is treated as a newly created record. A positive
            // id refers to an existing one.
            int recordId = intent.getIntExtra("id", 0);
            ActivityInspectLog me = (ActivityInspectLog) target;
            if (recordId > 0) {
                if (intent.getBooleanExtra("del", false)) {
                    // selectedIndex holds the table index of the row that was opened for editing.
                    // removeRow returns the new loaded count, and the server total drops by one to
                    // match.
                    me.loadedCount = me.listController.removeRow(me.selectedIndex);
                    --me.totalCount;
                    ActivityInspectLog.updateCountText(me);
                } else {
                    // An index of -1 means the edited record has no row in the table, so nothing
                    // is replaced.
                    int checkIndex = me.selectedIndex;
                    if (checkIndex >= 0) {
                        // AppUtils.settingsJson is the shared static that carries the saved record
                        // back, and case 27 of onResponse fills it.
                        me.editRecord = AppUtils.settingsJson;
                        me.listController.replaceRow(checkIndex, me.editRecord);
                    }
                }
            } else {
                // While rows are still unloaded, the new record is not inserted, and -1 marks that
                // it has no table row.
                if (me.loadedCount < me.totalCount) {
                    me.selectedIndex = -1;
                } else {
                    // Example: loadedCount 10 and totalCount 10 append the record at index 10, set
                    // selectedIndex to 10 and raise both counts to 11.
                    JSONArray rows = new JSONArray();
                    rows.put(AppUtils.settingsJson);
                    try {
                        me.listController.appendRows(rows, me.totalCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    me.selectedIndex = me.totalCount;
                    ++me.loadedCount;
                    ++me.totalCount;
                    ActivityInspectLog.updateCountText(me);
                }
                // For both kinds of new record, the saved record is opened again in the edit
                // screen.
                me.editRecord = AppUtils.settingsJson;
                me.startEditActivity();
            }
        }
    }

    /**
     * Returns the layout manager's top padding, which is where the usable area starts.
     */
    @Override
    public int getTotalCount() {
        return ((RecyclerView.LayoutManager) target).getPaddingTop();
    }

    @Override
    public View getViewAt(int index) {
        return ((RecyclerView.LayoutManager) target).getChildAt(index);
    }

    @Override
    public int getBottomOffset(View view) {
        // The cast requires RecyclerView.LayoutParams, so the view must be a child laid out by
        // this manager.
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Example: bottom 200, bottom decoration 6 and bottom margin 10 give 216.
        return view.getBottom() + ((RecyclerView.LayoutManager) target).getBottomDecorationHeight(view) + lp.bottomMargin;
    }

    @Override
    public int getTopOffset(View view) {
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Example: top 100, top decoration 4 and top margin 8 give 88.
        return view.getTop() - ((RecyclerView.LayoutManager) target).getTopDecorationHeight(view) - lp.topMargin;
    }

    @Override
    public int getRemainingCount() {
        RecyclerView.LayoutManager manager = (RecyclerView.LayoutManager) target;
        // Example: height 800 and bottom padding 16 give 784, the end of the usable area.
        return manager.getHeight() - manager.getPaddingBottom();
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Only w drives the behavior, and h is not read in any branch.
        switch (kind) {
            case 14:
                ActivityAnalyse obj = (ActivityAnalyse) target;
                // Here w is the selected index, and a value outside typeNames throws
                // ArrayIndexOutOfBoundsException.
                String type = obj.typeNames[w];
                // Choosing the type already selected does not reload the web view.
                if (!obj.selectedType.equals(type)) {
                    obj.selectedType = type;
                    // Builds a javascript: URL that calls the page's changeType function with the
                    // selected type.
                    String script = StringUtils.concat(new StringBuilder("javascript:changeType('"),
                            obj.selectedType, "')");
                    obj.webView.loadUrl(script);
                }
                break;
            case 15:
                ActivityAsk4Leave akEle = (ActivityAsk4Leave) target;
                // Only selections 1 and 2 show the recipient label and spinner. INVISIBLE hides
                // them but keeps their space, so the layout does not shift.
                if (w == 1 || w == 2) {
                    akEle.toLabel.setVisibility(View.VISIBLE);
                    akEle.uidSpinner.setVisibility(View.VISIBLE);
                } else {
                    akEle.toLabel.setVisibility(View.INVISIBLE);
                    akEle.uidSpinner.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // The default branch fills the remark with a fixed sentence that inserts the
                // spinner's current text at %s.
                ActivityEReport me = (ActivityEReport) target;
                TextView remarkView = me.remarkEdit;
                Locale locale = Locale.CHINA;
                Object[] args = new Object[1];
                args[0] = me.uidSpinner.getText();
                remarkView.setText(String.format(locale,
                        "已经安排工作人员 %s进行处理", args));
                break;
        }
    }

    @Override
    public void onResponse(JSONObject body) {
        // Kinds 16, 19 and 21 share one pattern: hide the loading view, set the load flag back,
        // then read "total" and append "rows".
        switch (kind) {
            case 16:
                ActivityAsk4Leaves mActivityAsk4Leaves = (ActivityAsk4Leaves) target;
                // The flag is set before body is checked, so it is also set back after a failed
                // request.
                mActivityAsk4Leaves.loadingLayout.setVisibility(View.GONE);
                mActivityAsk4Leaves.firstLoad = true;
                if (body != null) {
                    try {
                        int code = body.getInt("ret");
                        if (code > 0) {
                            AppUtils.showErrorDialog(mActivityAsk4Leaves.rootActivity, code, body, null);
                        } else {
                            // Example: total 57 with 20 rows appended to an empty list stores 20
                            // as itemCount, and the label shows both 20 and 57.
                            mActivityAsk4Leaves.totalCount = body.getInt("total");
                            // Without "rows" the loaded count stays as it was, but the label is
                            // still rewritten with the new total.
                            if (body.has("rows")) {
                                JSONArray rows = body.getJSONArray("rows");
                                mActivityAsk4Leaves.itemCount = mActivityAsk4Leaves.listLoader.appendRows(rows, mActivityAsk4Leaves.totalCount);
                            }

                            mActivityAsk4Leaves.resultText.setText(String.format(
                                    Locale.getDefault(),
                                    "加载 %d 共 %d 条",
                                    mActivityAsk4Leaves.itemCount,
                                    mActivityAsk4Leaves.totalCount)
                            );
                        }
                    } catch (JSONException ble) {
                        // The log tag is the activity's class name.
                        Log.e(mActivityAsk4Leaves.getLocalClassName(), ble.toString());
                    }
                } else {
                    AppUtils.showToastRes(mActivityAsk4Leaves.rootActivity, R.string.error);
                }
                break;
            case 19:
                ActivityEAppointments mObj = (ActivityEAppointments) target;
                // Same flow as kind 16. rowOffset receives the loaded count returned by
                // appendRows.
                mObj.loadingView.setVisibility(View.GONE);
                mObj.loadEnabled = true;
                if (body != null) {
                    try {
                        int code = body.getInt("ret");
                        if (code > 0) {
                            AppUtils.showErrorDialog(mObj.rootActivity, code, body, null);
                        } else {
                            mObj.totalCount = body.getInt("total");
                            if (body.has("rows")) {
                                JSONArray rows = body.getJSONArray("rows");
                                mObj.rowOffset = mObj.table.appendRows(rows, mObj.totalCount);
                            }

                            Locale locale = Locale.getDefault();
                            Object[] args = new Object[2];
                            args[0] = mObj.rowOffset;
                            args[1] = mObj.totalCount;
                            mObj.resultView.setText(String.format(locale, "加载 %d 共 %d 条",
                                    args));
                        }
                    } catch (JSONException ble) {
                        ble.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(mObj.rootActivity, R.string.error);
                }
                break;
            case 21:
                ActivityEReports mActivityEReports = (ActivityEReports) target;
                mActivityEReports.loadingView.setVisibility(View.GONE);
                mActivityEReports.canLoad = true;
                if (body != null) {
                    try {
                        int code = body.getInt("ret");
                        if (code > 0) {
                            AppUtils.showErrorDialog(mActivityEReports.rootActivity, code, body, null);
                        } else {
                            // In this activity totalPages receives the server's total and
                            // totalRows the loaded count that appendRows returns.
                            mActivityEReports.totalPages = body.getInt("total");
                            if (body.has("rows")) {
                                JSONArray rows = body.getJSONArray("rows");
                                mActivityEReports.totalRows = mActivityEReports.tableHelper.appendRows(rows, mActivityEReports.totalPages);
                            }

                            mActivityEReports.resultText.setText(String.format(Locale.getDefault(),
                                    "加载 %d 共 %d 条",
                                    mActivityEReports.totalRows,
                                    mActivityEReports.totalPages)
                            );
                        }
                    } catch (JSONException ble) {
                        ble.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(mActivityEReports.rootActivity, R.string.error);
                }
                break;
            case 24:
                // Builds the inspection table from the server's column description, then fills the
                // type spinner and reloads the data.
                ActivityInspect mBw = (ActivityInspect) target;
                if (body != null) {
                    int ret;

                    try {
                        ret = body.getInt("ret");
                        if (ret > 0) {
                            // The error dialog receives a kind-27 MenuClickListener built around
                            // this callback.
                            AppUtils.showErrorDialog(mBw.rootActivity, ret, body,
                                    new MenuClickListener(27, this));
                        } else {
                            // Every column width below is scaled by the screen density dp.
                            float dp = AppUtils.getDensity(mBw);
                            JSONObject obj = body.getJSONObject("table");
                            // ret is reused here to hold "cid", with 0 when the key is missing.
                            if (obj.has("cid")) {
                                ret = obj.getInt("cid");
                            } else {
                                ret = 0;
                            }

                            JSONArray columns;
                            if (obj.has("class")) {
                                // Each flag is changed only when its key is present, otherwise the
                                // activity keeps its current value.
                                mBw.classIndex = obj.getInt("class");
                            }

                            if (obj.has("image")) {
                                mBw.imageMode = obj.getInt("image");
                            }

                            if (obj.has("image2")) {
                                mBw.image2Mode = obj.getInt("image2");
                            }

                            if (obj.has("sign")) {
                                mBw.signEnabled = obj.getBoolean("sign");
                            }

                            if (obj.has("sign2")) {
                                mBw.sign2Enabled = obj.getBoolean("sign2");
                            }

                            if (obj.has("gps")) {
                                mBw.gpsEnabled = obj.getBoolean("gps");
                            }

                            if (obj.has("unit")) {
                                mBw.unitEnabled = obj.getBoolean("unit");
                            }

                            if (obj.has("rid")) {
                                mBw.ridEnabled = obj.getBoolean("rid");
                            }

                            if (obj.has("qrcode")) {
                                mBw.qrcodeEnabled = obj.getBoolean("qrcode");
                            }

                            if (obj.has("clock")) {
                                mBw.closeEnabled = obj.getBoolean("clock");
                            }

                            // "opers" is required, and its absence throws JSONException before any
                            // column is added.
                            columns = obj.getJSONArray("opers");
                            if (ret > 0) {
                                // The permission is checked only when cid is positive, otherwise
                                // canManage keeps its earlier value.
                                mBw.canManage = AppUtils.hasPermission(1073741824L);
                            }

                            int len;
                            // Without that permission, an empty "opers" list lets everyone manage,
                            // while a non-empty one requires AppUtils.userFullName to appear in it.
                            if (!mBw.canManage) {
                                len = columns.length();
                                if (len > 0) {
                                    // The loop does not stop at a match, and ret is reused as its
                                    // index.
                                    for (ret = 0; ret < len; ++ret) {
                                        if (columns.getString(ret).equals(AppUtils.userFullName)) {
                                            mBw.canManage = true;
                                        }
                                    }
                                } else {
                                    mBw.canManage = true;
                                }
                            }

                            JSONArray itemList = obj.getJSONArray("items");
                            // The items are kept on the activity and read back through mBw.items
                            // in the column loop.
                            mBw.items = itemList;
                            len = itemList.length();
                            String label;
                            if (mBw.classIndex > 0) {
                                label = "走访时间";
                            } else {
                                label = "巡查时间";
                            }

                            ActivityInspect.addTypeColumn(mBw,
                                    "time",
                                    label,
                                    (int) (dp * 90.0F),
                                    R.layout.table_text_center,
                                    true,
                                    false
                            );

                            if (mBw.classIndex > 0) {
                                label = "走访人";
                            } else {
                                label = "巡查人";
                            }

                            // ret now holds the 80dp width used by the name column and most later
                            // columns. Example: dp 2.0 gives 160 pixels.
                            ret = (int) (dp * 80.0F);
                            ActivityInspect.addTypeColumn(mBw, "name", label,
                                    ret, R.layout.table_text_center, true, false);
                            // The name2 column is added only for class 1 with rid enabled, the
                            // same condition that later selects the sort key and the spinner
                            // count.
                            if (mBw.classIndex == 1 && mBw.ridEnabled) {
                                ActivityInspect.addTypeColumn(mBw, "name2", "被走访人", ret,
                                        R.layout.table_text_center, false, false);
                            }

                            ActivityInspect.addTypeColumn(mBw, "building", "网格位置",
                                    (int) (dp * 300.0F), R.layout.table_text_left, true, true);
                            JSONObject propObj;
                            String propName;

                            int width;
                            String alignString;
                            int layout;

                            int i;
                            for (i = 0; i < len; ++i) {
                                propObj = mBw.items.getJSONObject(i);
                                // A leading dot marks item fields. Example: field "area" becomes
                                // key ".area", and extraList receives "area".
                                propName = "." + propObj.getString("field");
                                // Missing, null or 0 gives 200dp, a positive width is scaled (120
                                // at dp 2.0 gives 240), and a negative width is passed on
                                // unchanged.
                                if (propObj.has("width") && !propObj.isNull("width")) {
                                    width = propObj.getInt("width");
                                    if (width > 0) {
                                        width = (int) ((float) width * dp);
                                    } else if (width == 0) {
                                        width = (int) (dp * 200.0F);
                                    }
                                } else {
                                    width = (int) (dp * 200.0F);
                                }

                                if (propObj.has("align")) {
                                    alignString = propObj.getString("align");
                                    byte alignId = -1;
                                    // The hash case only narrows the choice, and equals decides.
                                    // Only exact "center" and "right" match, and any other text,
                                    // including "left", uses the left layout.
                                    switch (alignString.hashCode()) {
                                        case -1364013995:
                                            if (alignString.equals("center")) {
                                                alignId = 0;
                                            }
                                            break;
                                        case 108511772:
                                            if (alignString.equals("right")) {
                                                alignId = 1;
                                            }
                                            break;
                                        default:

                                    }

                                    switch (alignId) {
                                        case 0:
                                            layout = R.layout.table_text_center;
                                            break;
                                        case 1:
                                            layout = R.layout.table_text_right;
                                            break;
                                        default:
                                            layout = R.layout.table_text_left;
                                    }
                                } else {
                                    layout = R.layout.table_text_left;
                                }

                                ActivityInspect.addTypeColumn(mBw, propName,
                                        propObj.getString("label"), width, layout,
                                        propObj.has("sortable"), true);
                                if (propObj.has("type") &&
                                        propObj.getString("type").equals("multiple")) {
                                    mBw.extraList.add(propName.substring(1));
                                }
                            }

                            // Class 0 gets before and after photo columns, while other classes get
                            // a single photo column.
                            if (mBw.classIndex == 0) {
                                ActivityInspect.addTypeColumn(mBw, "image", "整改前照",
                                        ret, R.layout.table_text_center, false, true);
                                ActivityInspect.addTypeColumn(mBw, "image2", "整改后照",
                                        ret, R.layout.table_text_center, false, true);
                                if (mBw.signEnabled) {
                                    ActivityInspect.addTypeColumn(mBw, "sign", "被检人签",
                                            ret, R.layout.table_text_center, false, true);
                                }

                                if (mBw.sign2Enabled) {
                                    ActivityInspect.addTypeColumn(mBw, "sign2", "检查人签",
                                            ret, R.layout.table_text_center, false, true);
                                }
                            } else {
                                ActivityInspect.addTypeColumn(mBw, "image", "走访照片",
                                        ret, R.layout.table_text_center, false, true);
                                if (mBw.signEnabled) {
                                    ActivityInspect.addTypeColumn(mBw, "sign", "被该人签",
                                            ret, R.layout.table_text_center, false, true);
                                }

                                if (mBw.sign2Enabled) {
                                    ActivityInspect.addTypeColumn(mBw, "sign2", "走访人签",
                                            ret, R.layout.table_text_center, false, true);
                                }
                            }

                            if (mBw.qrcodeEnabled) {
                                ActivityInspect.addTypeColumn(mBw, "qrcode", "扫码到访",
                                        ret, R.layout.table_text_center, false, true);
                            }

                            // isCidMode comes from the activity, not from this reply.
                            if (mBw.isCidMode) {
                                ActivityInspect.addTypeColumn(mBw, "cid", "登记社区",
                                        (int) (dp * 100.0F), R.layout.table_text_center, false,
                                        true);
                            }

                            ActivityInspect.addTypeColumn(mBw, "oper", "操作员",
                                    ret, R.layout.table_text_center, false, false);
                            ActivityInspect.addTypeColumn(mBw, "timer", "操作时间",
                                    (int) (dp * 160.0F), R.layout.table_text_center, true, true);
                            TableView tableView = mBw.listController;
                            ArrayList keys = mBw.typeKeys;
                            // headerCount is the size of the activity's typeKeys list.
                            int headerCount = keys.size();
                            String sortKey;
                            // Sorting starts on name2 when that column exists, otherwise on time.
                            if (mBw.classIndex == 1 && mBw.ridEnabled) {
                                sortKey = "name2";
                            } else {
                                sortKey = "time";
                            }

                            ArrayList labels = mBw.typeNames;
                            tableView.setHeaders(headerCount, sortKey,
                                    keys, labels, mBw.typeWidths, mBw.typeLayouts,
                                    mBw.typeSortable, mBw.typeVisible);
                            ArrayList<String> spinnerItems = new ArrayList<>();
                            // time, name and building columns, plus name2 when it was added, come
                            // before the item columns
                            len += (mBw.classIndex == 1 && mBw.ridEnabled) ? 4 : 3;
                            // Example: 5 items without name2 give len 8, so the first 8 labels
                            // fill the spinner.
                            for (i = 0; i < len; ++i) {
                                spinnerItems.add((String) labels.get(i));
                            }

                            mBw.typeSpinner.setupFromList(mBw.currentActivity, spinnerItems, SpinnerEx.DISPLAY_MODE_SINGLE, false);
                            // Selects the second entry.
                            mBw.typeSpinner.selectItem(1, spinnerItems.get(1));
                            mBw.typeSpinner.setEnabled(true);
                            // The query is rebuilt and reloaded only after the headers and spinner
                            // are ready.
                            mBw.buildQueryAndReload();
                        }
                    } catch (JSONException ble) {
                        ble.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(mBw.rootActivity, R.string.error);
                }
                break;
            case 26:
                KinsfolkAdapter mAdapter = (KinsfolkAdapter) target;
                if (body != null) {
                    try {
                        int code = body.getInt("ret");
                        if (code > 0) {
                            AppUtils.showErrorDialog(mAdapter.activity.rootActivity, code, body, null);
                        } else {
                            // items is replaced before the first row is read, so an empty rows
                            // array throws at index 0 and is caught, but the new empty list stays.
                            mAdapter.items = body.getJSONArray("rows");
                            mAdapter.selfName = mAdapter.items.getJSONObject(0).getString("spouse");
                            mAdapter.activity.adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException ble) {
                        ble.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(mAdapter.activity.rootActivity, R.string.error);
                }
                break;
            case 27:
                ActivityLease mActivityLease = (ActivityLease) target;
                if (body != null) {
                    try {

                        int code = body.getInt("ret");
                        if (code > 0) {
                            AppUtils.showErrorDialog(mActivityLease.rootActivity, code, body, null);
                        } else {
                            AppUtils.showToastRes(mActivityLease.rootActivity, R.string.success);
                            // A new "id" from the server is written into houseInfo, so the
                            // returned record carries its id.
                            boolean hasId = body.has("id");
                            JSONObject json = mActivityLease.houseInfo;
                            if (hasId) {
                                json.put("id", body.getInt("id"));
                            }

                            // settingsJson hands the saved record to the screen that receives this
                            // result, such as onActivityResult above.
                            AppUtils.settingsJson = json;

                            // The result is set before finish so that the caller receives
                            // RESULT_OK.
                            mActivityLease.setResult(Activity.RESULT_OK, mActivityLease.intent);
                            mActivityLease.finish();
                        }
                    } catch (JSONException ble) {
                        ble.printStackTrace();
                        AppUtils.showToastRes(mActivityLease.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(mActivityLease.rootActivity, R.string.error);
                }
                break;
            case 28:
                onSetupLoaded(body);
                break;
            default:
                // The listener's holder must be the main activity for every toast and dialog in
                // this branch.
                ClickListener sn = (ClickListener) target;
                if (body != null) {
                    try {
                        int code = body.getInt("ret");
                        if (code > 0) {
                            AppUtils.showErrorDialog(((ActivityMain) sn.holder).rootActivity, code, body, null);
                        } else {
                            // When "s" is present, its value is not read, and a fixed message
                            // replaces the success toast.
                            if (body.has("s")) {
                                AppUtils.showToastMessage(((ActivityMain) sn.holder).rootActivity, "电脑端未登录");
                            } else {
                                AppUtils.showToastRes(((ActivityMain) sn.holder).rootActivity, R.string.success);
                            }
                        }
                    } catch (JSONException ble) {
                        ble.printStackTrace();
                        AppUtils.showToastRes(((ActivityMain) sn.holder).rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(((ActivityMain) sn.holder).rootActivity, R.string.error);
                }
                break;
        }
    }

    @Override
    public void setupMenu(LinearLayout menuSetting) {
        View menu = menuSetting.findViewById(R.id.menuBlock);
        ActivityBlocks me = (ActivityBlocks) target;
        // Both menu entries send their clicks to the blocks activity.
        menu.setOnClickListener(me);
        menuSetting.findViewById(R.id.menuLand).setOnClickListener(me);
    }

    @Override
    public void onAttach(LinearLayout layout) {

        // The land entry is shown only when the selected row has an "fid" above 0.
        ActivityBlocks me = (ActivityBlocks) target;
        if (!me.selectedRow.has("fid")) {
            layout.findViewById(R.id.menuLand).setVisibility(View.GONE);
        } else {
            try {
                if (me.selectedRow.getInt("fid") <= 0) {
                    layout.findViewById(R.id.menuLand).setVisibility(View.GONE);
                } else {
                    layout.findViewById(R.id.menuLand).setVisibility(View.VISIBLE);
                }
            } catch (JSONException ble) {
                // An "fid" that cannot be read as an int is rethrown unchecked instead of hiding
                // the entry.
                throw new RuntimeException(ble);
            }

        }
    }

    public void execute(Runnable task) {
        ThreadPoolExecutor taskExcutor = (ThreadPoolExecutor) target;
        // With a null pool the task is dropped silently.
        if (taskExcutor != null) {
            try {
                taskExcutor.execute(task);
            } catch (Throwable rte) {
                rte.printStackTrace();
            }
        }
    }

    public short getShortAt(int position) {
        ByteBuffer buf = (ByteBuffer) target;
        // The check is relative to a buffer position of 0, where remaining() equals the limit.
        // Example: limit 10 reads position 8 from bytes 8 and 9, while position 9 returns -1.
        if (buf.remaining() - position >= 2) {
            return buf.getShort(position);
        }
        return -1;
    }

    /**
     * Returns the clip held by the wrapped ContentInfo.
     */
    public ClipData a() {
        return ((ContentInfo) target).getClip();
    }

    /**
     * Returns the wrapped ContentInfo's flags.
     */
    public int g() {
        return ((ContentInfo) target).getFlags();
    }

    /**
     * Returns the wrapped ContentInfo's source value.
     */
    public int t() {
        return ((ContentInfo) target).getSource();
    }

    /**
     * Returns the wrapped ContentInfo itself.
     */
    public ContentInfo k() {
        return (ContentInfo) target;
    }

    @Override
    public String toString() {
        // Only kind 11 prints the wrapped ContentInfo, and other kinds use Object's default text.
        switch (kind) {
            case 11:
                return "ContentInfoCompat" + "{" + ((ContentInfo) target) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public boolean encode(Object data, File file, Options options) {
        InputStream is = (InputStream) data;
        ArrayPool bytePool = (ArrayPool) target;
        // Borrows a 64 KiB buffer from the pool instead of allocating a new one for each file.
        byte[] buffer = bytePool.get(65536, byte[].class);
        boolean success = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int length;
            // read returns -1 only at end of stream, so the whole input is copied in chunks of up
            // to the buffer size.
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            os.close();

            // Success is reported only after the full copy and a successful close.
            success = true;
        } catch (IOException e) {
            // Log level 3 is DEBUG, so the failure is logged only when debug logging is on for
            // this tag.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            // The buffer goes back to the pool on both success and failure.
            bytePool.put(buffer);
        }
        return success;
    }

    /**
     * Logs a fixed diagnostic line under the ProfileInstaller tag.
     */
    public void logDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Turns an install result code into its name for logging. Code 9 and any unknown code get an
     * empty name.
     */
    public void onInstallResult(int code, Serializable error) {
        String codeName;
        switch (code) {
            case 1:
                codeName = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                codeName = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                codeName = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                codeName = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                codeName = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                codeName = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                codeName = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                codeName = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                codeName = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                codeName = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                codeName = "";
        }

        // Codes 6, 7 and 8 are logged as errors, with error cast to Throwable. After logging,
        // every code is set as the receiver's result code.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", codeName, (Throwable) error);
        } else {
            Log.d("ProfileInstaller", codeName);
        }
        ((ProfileInstallReceiver) target).setResultCode(code);
    }
}

/*
 * Packs many unrelated callback roles into one object: Glide loader factories and a buffer
 * rewinder, a big-endian byte reader over an InputStream, and screen callbacks for activity
 * results, JSON responses, picks and resizes. Methods that switch on kind pick a branch by that
 * number, with unlisted values falling to default. Each branch then casts target to the one type
 * it needs: an activity, stream, buffer, ContentResolver, Resources or Fragment. Methods without a
 * switch always cast target to one fixed type, so a caller must pair each kind with a matching
 * target or the cast fails with ClassCastException.
 */
package app.asset;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.CallbackRouter;
import app.core.MultiCallback;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.ui2.AppUtils;
import app.ui2.DialogHandler;
import app.ui2.JsonCallback;
import app.ui2.JsonCallback4;
import app.ui2.ListAdapter;
import app.ui2.PickCallback;
import app.ui2.ResultListener;
import app.ui2.SizeListener;
import app.ui2.UnitCallback;

import com.dradevex.cims.ActivityArchives;
import com.dradevex.cims.ActivityAsk4Leave;
import com.dradevex.cims.ActivityAsk4Leaves;
import com.dradevex.cims.ActivityCar;
import com.dradevex.cims.ActivityCrop;
import com.dradevex.cims.ActivityEAppointments;
import com.dradevex.cims.ActivityEReport;
import com.dradevex.cims.ActivityEReports;
import com.dradevex.cims.ActivityEmployee;
import com.dradevex.cims.ActivityFY;
import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityInOut;
import com.dradevex.cims.ActivityInOuts;
import com.dradevex.cims.ActivityInspectLog;
import com.dradevex.cims.R;

import header.EndOfStreamException;
import header.ReadableSource;


import androidx.fragment.app.Fragment;


import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.model.UriLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Dispatcher
        implements ModelLoaderFactory, DataRewinder, ActivityResultCallback, ReadableSource, UriLoader.LocalUriFetcherFactory,
        JsonCallback4, JsonCallback, SizeListener, UnitCallback,
        PickCallback, ResultListener {
    // Selects which of the callback roles below this instance serves.
    public final int kind;
    /**
     * Holds the object every role acts on; each method casts it to its own expected type, so it
     * must be set before any callback fires.
     */
    public Object target;

    /**
     * Leaves target null; kind 3 matches no case label in this class, so every switch sends it to
     * its default branch.
     */
    public Dispatcher() {
        this.kind = 3;
    }

    public Dispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * In the platform's parameter order the six arguments are row index, row span, column index,
     * column span, heading flag and selected flag. Kind 13 also matches no case label here, so
     * switched methods take their default branches for it.
     */
    public static Dispatcher obtainCollectionItem(int former, int later, int columnPresent, int present, boolean forward, boolean heading) {
        return new Dispatcher(13, AccessibilityNodeInfo.CollectionItemInfo.obtain(former, later, columnPresent, present, forward, heading));
    }

    /**
     * Sends the name and the code, under the keys name and code, to a DialogHandler on the crop
     * screen's root activity. The MultiCallback made with kind 18 keeps this dispatcher for the
     * later reply. A JSONException from building params is rethrown unchecked.
     */
    public void uploadCrop(String name, String pw) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", name);
            params.put("code", pw);
            ActivityCrop activity = (ActivityCrop) this.target;
            new DialogHandler(activity.rootActivity, params, new MultiCallback(18, this));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Nothing is released; the buffer stays referenced through target.
     */
    @Override
    public void cleanup() {
    }

    // Rewinds the wrapped buffer before handing it out.
    @Override
    public Object rewindAndGet() {
        // Calling position through Buffer binds to the base-class method, which every runtime has,
        // rather than the covariant ByteBuffer override added in Java 9; the limit is left
        // unchanged.
        ByteBuffer dataBuffer = (ByteBuffer) this.target;
        ((Buffer) dataBuffer).position(0);
        return dataBuffer;
    }

    @Override
    public void onActivityResult(Object obj) {
        // Every branch reads its reply from AppUtils.settingsJson, not from the returned Intent's
        // extras.
        switch (this.kind) {
            case 16: {
                // Only RESULT_OK is handled; any other result leaves the list untouched.
                if (((ActivityResult) obj).getResultCode() == Activity.RESULT_OK) {
                    int requestCode = ActivityAsk4Leaves.INIT_VALUE;
                    ((ActivityAsk4Leaves) this.target).search();
                }
                break;
            }
            case 19: {
                // The saved row replaces the one at activity.pageTotal, which serves as the row
                // index here.
                if (((ActivityResult) obj).getResultCode() == Activity.RESULT_OK) {
                    ActivityEAppointments activity = (ActivityEAppointments) this.target;
                    activity.table.replaceRow(activity.pageTotal, AppUtils.settingsJson);
                }
                break;
            }
            case 27: {
                // The house screen's reply: the saved house (AppUtils.settingsJson) replaces the
                // row it was opened from, or a new one is appended when every row is loaded.
                ActivityResult result = (ActivityResult) obj;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    ActivityHouses activity = (ActivityHouses) this.target;
                    app.ui2.RecordListAdapter adapter = activity.houseAdapter;
                    // A missing edit extra gives -1, so the else-if below skips and nothing
                    // changes. The same holds for an add while more rows remain to be paged in.
                    int position = result.getData().getIntExtra("edit", -1);
                    try {
                        if (result.getData().getBooleanExtra("add", false) && adapter.loadedCount >= adapter.totalCount) {
                            adapter.rows.put(AppUtils.settingsJson);
                            // The notice comes before the increments because the new row's index
                            // is the old loadedCount. With 20 of 20 loaded, it is inserted at 20
                            // and both counts become 21.
                            adapter.notifyItemInserted(adapter.loadedCount);
                            adapter.loadedCount++;
                            adapter.totalCount++;
                            activity.resultView.setText(String.format(Locale.CHINA, "加载 %d 共 %d 条", adapter.loadedCount, adapter.totalCount));
                        } else if (position >= 0 && position < adapter.loadedCount) {
                            adapter.rows.put(position, AppUtils.settingsJson);
                            adapter.notifyItemChanged(position);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default: {
                ActivityResult result = (ActivityResult) obj;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    ActivityEReports activity = (ActivityEReports) this.target;
                    activity.tableHelper.replaceRow(activity.selectedIndex, AppUtils.settingsJson);
                }
                break;
            }
        }
    }

    @Override
    public DataFetcher build(Uri uri) {
        // UriLoader calls this when this object is its factory (see the non-zero kind in
        // build(MultiModelLoaderFactory)), so target must then be a ContentResolver.
        return new FileDescriptorLocalUriFetcher((ContentResolver) this.target, uri);
    }

    @Override
    public void onResult(String resultString, String codeString) {
        // The first string fills the start-date field and the second the end date. Search stays
        // disabled while the first is empty.
        ActivityInOuts activity = (ActivityInOuts) this.target;
        activity.startDateEdit.setText(resultString);
        activity.endDateEdit.setText(codeString);
        activity.searchButton.setEnabled(!resultString.isEmpty());
    }

    @Override
    public void onPicked(int resultCode, int errorCode, String errorMessage, String errorCode2, String errorMessage2) {
        // The arguments map to keys by position: the first int to id, the second int to dose, then
        // the three strings to type, time and clinic. JSONArray.put(index, value) pads with nulls
        // when selectedIndex is past the end.
        ActivityFY activity = (ActivityFY) this.target;
        JSONObject record = new JSONObject();
        try {
            record.put("id", resultCode);
            record.put("type", errorMessage);
            record.put("dose", errorCode);
            record.put("time", errorCode2);
            record.put("clinic", errorMessage2);
            activity.records.put(activity.selectedIndex, record);
            activity.showRecords(activity.records);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        switch (this.kind) {
            case 24:
                int offset = ActivityHouse.DEFAULT_ID;
                ActivityHouse activity = (ActivityHouse) this.target;
                break;
            case 20:
                // Both size values are ignored; the remark text is built from the spinner's
                // current text.
                ActivityEReport activity2 = (ActivityEReport) this.target;
                activity2.remarkEdit.setText(String.format(Locale.CHINA, "该问题已经转交给%s处理", activity2.cidSpinner.getText()));
                break;
            default:
                // width is used as the index of the one search field to show. With three fields,
                // width 1 shows only field 1 and hides extendEdit. Width 3 hides all three and
                // shows extendEdit.
                ActivityHouses activity3 = (ActivityHouses) this.target;
                for (int i = 0; i < activity3.searchFields.length; i++) {
                    activity3.searchFields[i].setVisibility(i == width ? View.VISIBLE : View.GONE);
                }
                if (width < activity3.searchFields.length) {
                    activity3.extendEdit.setVisibility(View.GONE);
                    break;
                } else {
                    activity3.extendEdit.setVisibility(View.VISIBLE);
                    break;
                }
        }
    }

    @Override
    public void onResult2(JSONObject jsonObject) {
        ActivityCar activity = (ActivityCar) this.target;
        ListAdapter listAdapter = activity.carAdapter;
        // A new record is shown only when every row is already loaded; otherwise it is dropped
        // here. With 5 of 5 loaded it goes in at index 5, and both counts become 6.
        if (listAdapter.loadedCount >= listAdapter.totalCount) {
            listAdapter.items.put(jsonObject);
            listAdapter.notifyInserted(listAdapter.totalCount, 1);
            listAdapter.loadedCount++;
            listAdapter.totalCount++;
            String result = String.format(Locale.CHINA, "加载 %d 共 %d 条", Integer.valueOf(listAdapter.loadedCount), Integer.valueOf(listAdapter.totalCount));
            ActivityCar activityCar = (ActivityCar) listAdapter.activity;
            activityCar.resultView.setText(result);
        }
    }

    @Override
    public int readUInt16() throws IOException {
        // Java evaluates the left readByte first, so the first byte is the high one. Bytes 0x12
        // then 0x34 give 0x1234, 4660. An end of stream on either byte throws.
        return readByte() << 8 | readByte();
    }

    @Override
    public short readByte() throws IOException {
        // The stream's -1 end marker becomes EndOfStreamException, so a returned value is always a
        // byte from 0 to 255.
        InputStream inputStream = (InputStream) this.target;
        int value = inputStream.read();
        if (value != -1) {
            return (short) value;
        }
        throw new EndOfStreamException();
    }

    @Override
    public long skip(long count) throws IOException {
        // Returns how many bytes were really passed over, which falls short of count only when the
        // stream ends. For count 10 at 4 bytes before the end, the result is 4.
        if (count < 0L) {
            return 0L;
        }
        long remaining = count;
        while (remaining > 0L) {
            InputStream inputStream = (InputStream) this.target;
            long skipped = inputStream.skip(remaining);
            if (skipped > 0L) {
                remaining -= skipped;
                continue;
            }
            // skip() may make no progress; fall back to reading one byte to detect the end.
            if (inputStream.read() == -1) {
                break;
            }
            remaining -= 1L;
        }
        return count - remaining;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // Every branch treats a null response as failure and shows the error toast. A positive ret
        // goes to the error dialog; zero or below counts as success.
        switch (this.kind) {
            case 14:
                ActivityArchives activity2 = (ActivityArchives) this.target;
                if (jsonObject != null) {
                    try {
                        int error = jsonObject.getInt("ret");
                        if (error > 0) {
                            AppUtils.showErrorDialog(activity2.rootActivity, error, jsonObject, null);
                        } else {
                            // A missing type object or opers array throws JSONException, which is
                            // only printed, leaving loading unchanged.
                            JSONArray permJson = jsonObject.getJSONObject("type").getJSONArray("opers");
                            // The flag from hasPermission sets loading on its own. Otherwise
                            // loading is set by an empty opers list or by one entry equal to
                            // userFullName.
                            activity2.loading = AppUtils.hasPermission(1073741824L);
                            if (!activity2.loading) {
                                int count = permJson.length();
                                if (count > 0) {
                                    // The loop does not stop at a match. With opers ["A","B"] and
                                    // userFullName "B", loading ends true.
                                    for (int index = 0; index < count; index++) {
                                        if (permJson.getString(index).equals(AppUtils.userFullName)) {
                                            activity2.loading = true;
                                        }
                                    }
                                } else {
                                    activity2.loading = true;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(activity2.rootActivity, R.string.error);
                }
                break;
            case 15:
                ActivityAsk4Leave activity3 = (ActivityAsk4Leave) this.target;
                if (jsonObject != null) {
                    try {
                        int error2 = jsonObject.getInt("ret");
                        if (error2 > 0) {
                            AppUtils.showErrorDialog(activity3.rootActivity, error2, jsonObject, null);
                        } else {
                            // The caller gets the activity's intent back
                            // before the screen finishes.
                            activity3.setResult(Activity.RESULT_OK, activity3.intent);
                            activity3.finish();
                        }
                    } catch (JSONException e2) {
                        // A JSON error is logged under the activity's class name and also shown as
                        // a toast.
                        Log.e(activity3.getLocalClassName(), e2.toString());
                        AppUtils.showToastRes(activity3.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(activity3.rootActivity, R.string.error);
                }
                break;
            case 26:
                ActivityInOut activity4 = (ActivityInOut) this.target;
                if (jsonObject != null) {
                    try {
                        int error3 = jsonObject.getInt("ret");
                        if (error3 > 0) {
                            AppUtils.showErrorDialog(activity4.rootActivity, error3, jsonObject, null);
                        } else {
                            AppUtils.showToastRes(activity4.rootActivity, R.string.success);
                            // removeRow returns the new row total. selectedRow is reset to -1 so
                            // the removed index is not used again.
                            activity4.totalCount = activity4.table.removeRow(activity4.selectedRow);
                            activity4.selectedRow = -1;
                            // Only an active screen whose response carries out is updated. An out
                            // value above zero marks the record as gone out, and changed records
                            // that the screen's state moved.
                            if (activity4.active && jsonObject.has("out")) {
                                boolean out = true;
                                if (jsonObject.getInt("out") <= 0) {
                                    out = false;
                                }
                                activity4.isOut = out;
                                activity4.isOutView.setText(out ? "已流出" : "");
                                activity4.changed = true;
                            }
                        }
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(activity4.rootActivity, R.string.error);
                }
                break;
            default:
                ActivityInspectLog activity5 = (ActivityInspectLog) this.target;
                // The spinner is hidden and canLoad set before the response is checked, so a
                // failed or empty reply still allows the next page request.
                activity5.loadingView.setVisibility(View.GONE);
                activity5.canLoad = true;
                // A reply arriving after currentActivity is cleared is treated like a null
                // response and shows the error toast.
                if (jsonObject != null && activity5.currentActivity != null) {
                    try {
                        int error4 = jsonObject.getInt("ret");
                        if (error4 > 0) {
                            AppUtils.showErrorDialog(activity5.rootActivity, error4, jsonObject, null);
                        } else {
                            // total is always refreshed. loadedCount moves only when rows is
                            // present, using the count that appendRows returns.
                            activity5.totalCount = jsonObject.getInt("total");
                            if (jsonObject.has("rows")) {
                                activity5.loadedCount = activity5.listController.appendRows(jsonObject.getJSONArray("rows"), activity5.totalCount);
                            }
                            ActivityInspectLog.updateCountText(activity5);
                        }
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(activity5.rootActivity, R.string.error);
                }
                break;
        }
    }

    @Override
    public void onCancel() {
        // Removes the selected employee row with no check on selectedIndex. removeRow's return
        // becomes totalRows, totalPages drops by one, and the count label is redrawn.
        ActivityEmployee activity = (ActivityEmployee) this.target;
        activity.totalRows = activity.tableHelper.removeRow(activity.selectedIndex);
        activity.totalPages--;
        ActivityEmployee.updateCountLabel(activity);
    }

    @Override
    public void onResult(JSONObject row) {
        ActivityEmployee activity = (ActivityEmployee) this.target;
        int selected = activity.selectedIndex;
        // A negative selection drops the row. Otherwise it both replaces the table row and becomes
        // the next requestParams.
        if (selected >= 0) {
            activity.requestParams = row;
            activity.tableHelper.replaceRow(selected, row);
        }
    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory cookie) {
        // Kind 0 wraps Resources in a ResourceLoader that hands resource Uris to the
        // Uri-to-ParcelFileDescriptor loader from the multi-factory. Any other kind passes this to
        // UriLoader as its fetcher factory, so target must be a ContentResolver for build(Uri).
        switch (this.kind) {
            case 0: {
                ModelLoader uriLoader = cookie.build(Uri.class, ParcelFileDescriptor.class);
                Resources resources = (Resources) this.target;
                return new ResourceLoader(resources, uriLoader);
            }
            default:
                return new UriLoader(this);
        }
    }

    @Override
    public void teardown() {
    }

    @Override
    public String toString() {
        // Kind 11 adds the wrapped fragment, giving the default object text followed by
        // {fragment=...}; other kinds keep the default text.
        switch (this.kind) {
            case 11:
                StringBuilder builder = new StringBuilder(super.toString());
                builder.append("{fragment=");
                Fragment fragment = (Fragment) this.target;
                builder.append(fragment);
                builder.append("}");
                return builder.toString();
            default:
                return super.toString();
        }
    }
}

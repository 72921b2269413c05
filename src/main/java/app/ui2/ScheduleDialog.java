/*
 * Dialog for creating or editing a schedule entry. The constructor shows the dialog and fills its
 * fields from data, and the three reminder buttons set alarmSeconds to an offset before the
 * entered date and time. Save copies changed fields back into the same data object and posts it to
 * schedule.gsp?a=modify with an ActionDispatcher using code 12. For public entries a multi-select
 * spinner lists the community users, and the chosen spinner positions are translated to uids
 * through the parallel userIds list.
 */
package app.ui2;

import android.icu.text.SimpleDateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.DateEditTextEx;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;
import com.dradevex.cims.TimeEditTextEx;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 待办事项对话框
public final class ScheduleDialog implements View.OnClickListener
{
    public final ActivitySchedule activity;
    /**
     * Entry being edited; it is read in the constructor and modified in place on save, so the
     * caller's object changes too.
     */
    public final JSONObject data;
    public final EditTextEx titleInput, contentInput;
    public final DateEditTextEx dateInput;
    public final TimeEditTextEx timeInput;
    public final EditTextEx alarmInput;
    public final Button deleteButton;
    public final SpinnerEx uidSpinner;
    public final ActionCallback callback;
    public boolean publicSchedule = false; // 是否公开待办
    /**
     * userNames and userIds are filled together from AppUtils.communityUsers, so a spinner
     * position is meant to index both lists.
     */
    public final ArrayList<String> userNames = new ArrayList<>();
    public final ArrayList<Integer> userIds = new ArrayList<>();
    /**
     * 0 means no reminder, as set by the no-reminder button; otherwise the value is epoch seconds
     * and is saved as is.
     */
    public long alarmSeconds = 0; // 提醒时间戳(秒)
    
    public ScheduleDialog(ActivitySchedule activity, boolean publicSchedule, JSONObject data, ActionCallback callback)
    {
        this.activity = activity;
        this.publicSchedule = publicSchedule;
        this.data = data;
        this.callback = callback;
        
        Window v = AppUtils.showIconDialog(activity, R.layout.dialog_schedule, R.drawable.ic_calendar3, publicSchedule ? R.string.schedulePublic : 
            R.string.schedulePrivate, this);
        v.findViewById(R.id.btn2).setOnClickListener(this);
        titleInput = v.findViewById(R.id.title2);
        contentInput = v.findViewById(R.id.content);
        dateInput = v.findViewById(R.id.date);
        timeInput = v.findViewById(R.id.time);
        alarmInput = v.findViewById(R.id.alarm);
        // The alarm field cannot be typed into; it changes only through the reminder buttons or
        // the data loaded below.
        AppUtils.disableEditing(alarmInput);
        deleteButton = v.findViewById(R.id.btn00);
        deleteButton.setOnClickListener(this);
        ((Button)v.findViewById(R.id.btn10)).setOnClickListener(this);
        ((Button)v.findViewById(R.id.btn30)).setOnClickListener(this);
        ((Button)v.findViewById(R.id.btn60)).setOnClickListener(this);
        uidSpinner = v.findViewById(R.id.uids);
        if(publicSchedule)
        {
            ArrayList<Integer> selecteds = new ArrayList<>();
            JSONArray listData = AppUtils.communityUsers;
            if(listData != null)
            {
                for(int idx = 0, count = listData.length(); idx < count; ++idx)
                {
                    try
                    {
                        JSONObject row = listData.getJSONObject(idx);
                        if(row.has("name"))
                            userNames.add(row.getString("name"));
                        if(row.has("uid"))
                            userIds.add(row.getInt("uid"));
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Stored uids are mapped to spinner positions with indexOf, and uids not in the
            // community list are skipped.
            if(data.has("uids"))
            {
                // 读取已选会员
                try
                {
                    JSONArray uids = data.getJSONArray("uids");
                    for(int idx = 0, count = uids.length(); idx < count; ++idx)
                    {
                        int uid = uids.getInt(idx), pos;
                        if((pos = userIds.indexOf(uid)) >= 0)
                            selecteds.add(pos);
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // The spinner gets names only; the uids stay in userIds and are resolved by position
            // on save.
            uidSpinner.setupFromList(this.activity, userNames, 1000, false);
            uidSpinner.setSelected(selecteds);
        }
        else // 私人备忘，不显示会员列表
            v.findViewById(R.id.uidsLine).setVisibility(View.GONE);
        try
        {
            if(data.has("title"))
            	titleInput.setText(data.getString("title"));
            if(data.has("content"))
                contentInput.setText(data.getString("content"));
            if(data.has("date"))
                dateInput.setText(data.getString("date"));
            if(data.has("time"))
                timeInput.setText(data.getString("time"));
            if(data.has("alarm"))
                alarmInput.setText(AppUtils.formatDateTime((alarmSeconds = data.getLong("alarm")) * 1000L));
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void applyAlarm(long offset)
    {
        // Both date and time must be filled; an empty one is shaken and alarmSeconds is left
        // unchanged.
        if(dateInput.length() == 0)
            AppUtils.shakeWithResMessage(this.activity, dateInput, 0);
        else if(timeInput.length() == 0)
            AppUtils.shakeWithResMessage(this.activity, timeInput, 0);
        else
        {
            String value = String.format("%s %s", dateInput.getText(), timeInput.getText());
            // Text that does not match this pattern throws ParseException, which is only printed
            // and leaves the alarm unchanged.
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            try
            {
                Date date = isoFormat.parse(value);
                // Subtracts the offset in seconds; for example, time 09:30:00 with offset 600
                // yields 09:20:00, and 00:05:00 with 600 moves to 23:55:00 on the previous day.
                date.setTime((alarmSeconds = date.getTime() / 1000 - offset) * 1000);
                value = isoFormat.format(date);
                alarmInput.setText(value);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();
        // Repeated taps on the same button are filtered out by AppUtils.isDuplicateClick before
        // any action.
        if(AppUtils.isDuplicateClick(id))
            return;
        switch(id)
        {
            case R.id.btn00: // 不提醒
                alarmInput.setText("");
				alarmSeconds = 0;
                break;
            case R.id.btn10: // 10分钟
                applyAlarm(600);
                break;
            case R.id.btn30: // 30分钟
                applyAlarm(1800);
                break;
            case R.id.btn60: // 1小时
                applyAlarm(3600);
                break;
            case R.id.btn2: // 保存
                AppUtils.hideKeyboard(this.activity, deleteButton);
                try
                {
                    // Only fields marked as edited are copied back, and the time field counts as
                    // changed once its picker dialog has been shown.
                    if(titleInput.edited)
                        data.put("title", titleInput.getText());
                    if(contentInput.edited)
                        data.put("content", contentInput.getText());
                    if(dateInput.edited)
                        data.put("date", dateInput.getText());
                    if(timeInput.dialogShown)
                        data.put("time", timeInput.getText());
                    // The alarm is always written, so 0 clears a previously stored reminder.
                    data.put("alarm", alarmSeconds);
                    // Member ids are sent only for public entries and only once the spinner
                    // reports ready; otherwise data keeps any uids it already had.
                    if(publicSchedule && uidSpinner.ready)
                    {
                        // 收集已选会员的UID
                        ArrayList<Integer> selecteds = uidSpinner.getSelecteds();
                        JSONArray uids = new JSONArray();
                        for(int idx = 0, count = selecteds.size(); idx < count; ++idx)
                            uids.put(userIds.get(selecteds.get(idx)));
                        data.put("uids", uids);
                    }
                    AppUtils.showProgress(this.activity);
                    new JsonRequestTask("schedule.gsp?a=modify", data.toString(),
                            new ActionDispatcher(12, this)).execute();
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.btn1: // 关闭
                AppUtils.dismissTopDialog();
                break;
            default:
                break;
        }
    }
}

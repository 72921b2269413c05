/*
 * Handles the two buttons of the backup dialog and shows backup progress from the shared settings
 * JSON. The second button opens a confirm alert whose ActionClickListener is given this listener.
 * The first button closes the top dialog and unregisters taskHandle from the local broadcast
 * manager. handleBackupResult is static and reads AppUtils.settingsJson, so the caller must store
 * the latest message there before calling it.
 */
package app.ui2;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import app.ui.ActionReceiver;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.R;

import org.json.JSONException;

@SuppressWarnings("unused")
public final class BackupClickListener implements View.OnClickListener {
    public ActivityMain activity;
    public Button primaryButton, secondaryButton;
    public ProgressBar progressBar;
    public ActionReceiver taskHandle;

    /**
     * getString("cmd") requires the key, so a message without "cmd" throws JSONException to the
     * caller; "progress" and "file" are both optional.
     */
    public static void handleBackupResult(BackupClickListener listener) throws JSONException {
        if (AppUtils.settingsJson.has("ret")) {
            int _code = AppUtils.settingsJson.getInt("ret");
        }
        if (AppUtils.settingsJson.getString("cmd").equals("backup")) {
            if (AppUtils.settingsJson.has("progress"))
                listener.progressBar.setProgress(AppUtils.settingsJson.getInt("progress"));
            // A "file" key marks completion: both buttons are re-enabled, the bar is forced to 100
            // whatever the last reported progress was, and a success alert is shown.
            if (AppUtils.settingsJson.has("file")) {
                listener.primaryButton.setEnabled(true);
                listener.secondaryButton.setEnabled(true);
                listener.progressBar.setProgress(100);
                AppUtils.showSimpleAlert(listener.activity, R.string.alert_title_prompt, R.string.success, R.string.alert_btn_i_know, 0, new DialogClickListener(0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) return;
        if (id == R.id.btn1) {
            AppUtils.dismissTopDialog();
            if (taskHandle != null)
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(taskHandle);
        } else if (id == R.id.btn2) {
            AppUtils.showDualButtonAlert(activity, R.string.confirm_title, R.string.confirm_backup, R.string.alert_btn_cancel, R.string.alert_btn_ok, 0, new ActionClickListener(0, this));
        }
    }
}

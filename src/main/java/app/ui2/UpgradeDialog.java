/*
 * Shows the upgrade dialog and holds the fields used to download the update. The static version
 * and changes values must be set before construction, since the constructor copies them into the
 * layout. It starts with the progress bar invisible and keeps the confirm button. Button clicks go
 * to ActionClickListener kind 15 and handler messages to MessageCallback kind 6, and both are
 * given this instance.
 */
package app.ui2;

import android.app.DownloadManager;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.handler.MessageCallback;

import com.dradevex.cims.ButtonEx;
import com.dradevex.cims.R;

import java.io.File;
import java.util.Timer;

import org.json.JSONObject;

public final class UpgradeDialog {
    public final BaseActivity activity;
    public final ProgressBar progressBar;
    public final ButtonEx confirmButton;
    /**
     * These static fields are shared by every instance and outlive any single dialog.
     */
    public static JSONObject upgradeInfo;
    public static String version, downloadUrl, changes;
    public static int versionCode;
    public int state;
    public DownloadManager downloadManager;
    public DownloadManager.Request downloadRequest;
    public DownloadManager.Query downloadQuery;
    public Timer pollTimer;

    public long downloadId;
    public File apkFile;
    /**
     * Created during field initialisation, before the constructor body runs, so it is bound to the
     * Looper of the thread that constructs the dialog.
     */
    public final Handler progressHandler = new Handler(new MessageCallback(6, this));

    public UpgradeDialog(BaseActivity activity) {
        this.activity = activity;
        Window dialog = AppUtils.showIconTextDialog(activity, R.layout.dialog_upgrade, 0, activity.getString(R.string.titleUpgrade),
                0, new ActionClickListener(15, this));
        TextView view = dialog.findViewById(R.id.version);
        view.setText(version);
        view = dialog.findViewById(R.id.changes);
        view.setText(changes);
        progressBar = dialog.findViewById(R.id.progress);
        progressBar.setVisibility(View.INVISIBLE);
        confirmButton = dialog.findViewById(R.id.btn2);
    }
}

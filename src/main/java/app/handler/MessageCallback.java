/*
 * One Handler.Callback shared by several screens. The mode set at construction picks the branch
 * and the type of target, so a mismatched pair fails with a ClassCastException. Every branch
 * returns true, which marks the message as handled, so the Handler's own handleMessage is not
 * called. Only the upgrade branch reads message.what; the other branches act on any message.
 */
package app.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dradevex.cims.ActivityMeshor;
import com.dradevex.cims.ActivityPhotos;
import com.dradevex.cims.ActivityScanRegister;
import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.R;

import app.ui2.AppUtils;
import app.ui2.JsonRequestTask;
import app.ui2.MeshorCallback;
import app.ui2.UpgradeDialog;

/**
 * The Handler.Callback of several screens; mode fixes what target is:
 * 1 ActivityMeshor: a mesher was bound (message 2) or unbound (message 1), so the tree reloads.
 * 2 ActivityPhotos: the pager moves on to the next photo while auto paging is on.
 * 3 ActivityScanRegister: the ID card was read, so the camera analyzer stops.
 * 4 ActivityShop: the licence was read, so the scan view closes.
 * 6 UpgradeDialog: download progress (1), download done (2) or failed (3).
 */
public final class MessageCallback implements Handler.Callback {
    public final int mode;
    public final Object target;

    public MessageCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Any mode other than 1 to 4 falls through to the upgrade branch.
        switch (mode) {
            case 1: {
                ActivityMeshor activity = (ActivityMeshor) target;
                AppUtils.showProgress(activity.rootActivity);
                // Shows the progress indicator first and then requests the mesh list again;
                // MeshorCallback in mode 1 receives the reply.
                new JsonRequestTask("mesh.gsp?a=meshs", "{}", new MeshorCallback(activity, 1)).execute();
                return true;
            }
            case 2: {
                ActivityPhotos activity = (ActivityPhotos) target;
                // The next page schedules the following move through the page listener.
                if (activity.autoHideEnabled && activity.imageCount > 0) {
                    // The index wraps back to the first page: with 5 images on page 4 the pager
                    // goes to page 0. The imageCount > 0 test keeps the modulo from dividing by
                    // zero.
                    activity.viewPager.setCurrentItem((activity.currentPage + 1) % activity.imageCount);
                }
                return true;
            }
            case 3:
                ((ActivityScanRegister) target).scanSurface.stopAnalyzer();
                return true;
            case 4:
                ((ActivityShop) target).stopScan();
                return true;
            default: {
                UpgradeDialog dialog = (UpgradeDialog) target;
                switch (message.what) {
                    case 1:
                        dialog.progressBar.setProgress(dialog.state);
                        break;
                    case 2: {
                        // The downloaded package is handed to the installer.
                        AppUtils.dismissTopDialog();
                        // getUriForDownloadedFile gives null when the download id is not a
                        // completed download.
                        Uri uri = dialog.downloadManager.getUriForDownloadedFile(dialog.downloadId);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // The read grant lets the installer open the content Uri of the downloaded
                        // file.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        dialog.activity.startActivity(intent);
                        break;
                    }
                    case 3:
                        // The download failed: the dialog can start it again.
                        dialog.progressBar.setVisibility(View.INVISIBLE);
                        dialog.confirmButton.setEnabled(true);
                        AppUtils.showToastRes(dialog.activity, R.string.error);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
    }
}

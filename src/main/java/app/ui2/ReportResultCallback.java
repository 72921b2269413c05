/*
 * Receives the Uri picked for an attachment, resolves it to a file path, appends it to the
 * report's imagePaths and refreshes the upload list.
 */
package app.ui2;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.dradevex.cims.ActivityEReport;

// 附件选择上传结果回调
public final class ReportResultCallback implements ActivityResultCallback 
{
    public final int requestCode;
    public final ActivityEReport report;

    public ReportResultCallback(ActivityEReport activity, int requestCode)
    {
        this.requestCode = requestCode;
        this.report = activity;
    }

    @Override
    public void onActivityResult(Object result) 
    {
    	final ActivityEReport report = this.report;
    	final int requestCode = this.requestCode;
		Uri uri = (Uri)result;
		// Both branches behave the same, and a null Uri, as when nothing was picked, changes
		// nothing.
		switch (requestCode) {
		case 0:
			if (uri != null) {
				String path = AppUtils.getPathFromUri(report, uri);
				report.imagePaths.add(path);
				report.refreshUploadList();
			}
			break;
		default:
			if (uri != null) {
				String path = AppUtils.getPathFromUri(report, uri);
				report.imagePaths.add(path);
				report.refreshUploadList();
			}
			break;
		}
    }
}

/*
 * Serves ActivityEReport in two roles. As a SizeListener it sets the target label and picks which
 * spinner is visible. As a JsonCallback it advances the image upload chain: each reply, null
 * included, increments uploadIndex before uploadNextImage runs, so the next call works on the next
 * image.
 */
package app.ui2;

import android.view.View;

import com.dradevex.cims.ActivityEReport;

import org.json.JSONObject;

public final class EReportCallback implements SizeListener, JsonCallback
{
    public final ActivityEReport report;

    public EReportCallback(ActivityEReport report)
    {
        this.report = report;
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight)
    {
        ActivityEReport report = this.report;

        // The first argument is used as a mode, not a width. 1 shows the uid spinner, 2 shows the
        // cid spinner, and any other value shows the spacer with an empty label and hides both
        // spinners.
        switch (newWidth)
        {
            case 1:
                report.labelTo.setText("指定负责");
                report.spaceView.setVisibility(View.GONE);
                report.uidSpinner.setVisibility(View.VISIBLE);
                report.cidSpinner.setVisibility(View.GONE);
                break;
            case 2:
                report.labelTo.setText("转办给");
                report.spaceView.setVisibility(View.GONE);
                report.uidSpinner.setVisibility(View.GONE);
                report.cidSpinner.setVisibility(View.VISIBLE);
                break;
            default:
                report.labelTo.setText("");
                report.spaceView.setVisibility(View.VISIBLE);
                report.uidSpinner.setVisibility(View.GONE);
                report.cidSpinner.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResponse(JSONObject json)
    {
        ActivityEReport report = this.report;
        report.uploadIndex = report.uploadIndex + 1;
        ActivityEReport.uploadNextImage(report);
    }
}

/*
 * Handles list events on the report screen: reaching the list end loads the next page, and a
 * double tap on a row opens that row's ActivityResidenter screen.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;

import com.dradevex.cims.ActivityReport;
import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

// 上报视图回调
public final class ReportClickHandler implements ViewCallback
{
    public final ActivityReport report;
    /**
     * Time of the previous row tap in milliseconds; starting at 0 means the very first tap never
     * counts as a double tap.
     */
    public long lastClickTime;
    
    public ReportClickHandler(ActivityReport report)
    {
        this.report = report;
        this.lastClickTime = 0;
    }

    @Override
    public final void onShow() // 加载更多回调
    {
        ActivityReport context = this.report;
        if (context.idle) { // 空闲状态才加载
            ++context.currentPage;
            context.fetchReport();
        }
    }
    
    @Override
    public final void onRowAction(int position, JSONObject rowData) // 双击上报项目
    {
        long current = System.currentTimeMillis();
        // Two taps less than 300 ms apart count as a double tap even on different rows, since the
        // position is not compared; for example, taps at 1000 and 1250 ms open the screen.
        if (current - lastClickTime < 300) {
            final Context context = this.report;
            Intent intent = new Intent(context, ActivityResidenter.class);
            try {
                intent.putExtra("load", true);
                intent.putExtra("id", rowData.getInt("id"));
                intent.putExtra("fid", rowData.getInt("fid"));
                intent.putExtra("name", rowData.getString("name"));
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(context, R.string.error);
            }
        }
        lastClickTime = current;
    }
}

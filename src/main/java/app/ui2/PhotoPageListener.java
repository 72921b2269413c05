/*
 * On each page change, stores the page in ActivityPhotos and shows a one-based "n / total"
 * indicator, so position 0 of 5 reads "1 / 5". When auto-hide is on, it also restarts the hide
 * timer.
 */
package app.ui2;

import android.os.Handler;
import android.widget.TextView;

import com.dradevex.cims.ActivityPhotos;

import java.util.Locale;

public final class PhotoPageListener extends androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener {
    private final ActivityPhotos activity;

    public PhotoPageListener(ActivityPhotos activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        ActivityPhotos a = this.activity;
        a.currentPage = position;
        a.pageIndicator.setText(String.format(Locale.CHINA, "%d / %d", position + 1, a.imageCount));
        if (a.autoHideEnabled) {
            //重新计时
            Handler handler = a.hideHandler;
            // Clearing pending what-0 messages before posting a new one means only the latest
            // swipe's 2000 ms delay counts. Fast swiping keeps putting the hide off.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 2000L);
        }
    }
}

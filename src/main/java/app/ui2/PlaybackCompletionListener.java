/*
 * When playback ends, stops and releases the report screen's MediaPlayer and clears the field, so
 * the next play needs a new player; the play button is then re-enabled and shown in place of the
 * stop button.
 */
package app.ui2;

import android.media.MediaPlayer;
import android.view.View;

import com.dradevex.cims.ActivityEReport;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ActivityEReport activity;

    public PlaybackCompletionListener(ActivityEReport activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        ActivityEReport report = this.activity;
        report.mediaPlayer.stop();
        report.mediaPlayer.release();
        report.mediaPlayer = null;
        report.playButton.setEnabled(true);
        report.playButton.setVisibility(View.VISIBLE);
        report.stopButton.setVisibility(View.GONE);
    }
}

/*
 * Starts playback as soon as the player finishes preparing, then hides the activity's play button
 * and shows its stop button, so the controls switch only after start() is called.
 */
package app.ui2;

import android.media.MediaPlayer;
import android.view.View;

import com.dradevex.cims.ActivityEReport;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ActivityEReport activity;

    public PlayerPreparedListener(ActivityEReport activityEReport) {
        this.activity = activityEReport;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        player.start();
        ActivityEReport activity = this.activity;
        activity.playButton.setVisibility(View.GONE);
        activity.stopButton.setVisibility(View.VISIBLE);
    }
}

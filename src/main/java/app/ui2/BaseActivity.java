/*
 * Common base for the app's activities. It tracks which instance is current and whether it is in
 * the foreground. It sends the user to the login screen when no session user is set, and it
 * listens for local "error" broadcasts through loginReceiver for its whole lifetime. The receiver
 * is registered in onCreate and unregistered in onDestroy, so subclasses that override either
 * method must call super. setWindowAlpha and setFullScreenUi are helpers that subclasses call once
 * the window exists.
 */
package app.ui2;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import permission.PermissionUtil;
import app.ui.ActionReceiver;
import com.dradevex.cims.ActivityCrash;
import com.dradevex.cims.ActivityLogin;
import com.dradevex.cims.ActivityMain;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and onRestart and cleared in onDestroy; permission results are
     * forwarded to whatever it holds.
     */
    public BaseActivity currentActivity = null;
    public BaseActivity rootActivity;
    /**
     * True between onResume and onPause, so it reports whether this activity is in the foreground.
     */
    public boolean resumed = false;
    /**
     * Created per instance in the constructor and bound to this activity, so registration and
     * unregistration refer to the same object.
     */
    public final ActionReceiver loginReceiver;

    public BaseActivity() {
        loginReceiver = new ActionReceiver(11, this);
    }

    public final void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

    public final void setFullScreenUi(boolean showStatusBar, boolean showNavigation) {
        // The layout flags are always set, so content draws under both bars. A hide flag is added
        // only for a bar the caller wants gone, and immersive sticky lets a swipe reveal hidden
        // bars briefly.
        int options = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!showStatusBar) {
            options |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!showNavigation) {
            options |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(options);
        getWindow().addFlags(Integer.MIN_VALUE);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(3);
        currentActivity = this;
        rootActivity = this;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Without a session user, every screen except login and crash is replaced by the login
        // screen, and only ActivityMain omits the relogin extra. Execution continues after finish,
        // so the receiver is still registered here and unregistered in onDestroy.
        if (AppUtils.sessionUserId == 0 && !(this instanceof ActivityLogin) && !(this instanceof ActivityCrash)) {
            Intent i = new Intent(this, ActivityLogin.class);
            if (!(this instanceof ActivityMain)) {
                i.putExtra("relogin", true);
            }
            startActivity(i);
            finish();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("error");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        currentActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            AppUtils.dismissTopDialog();
            PermissionUtil.onPermissionsResult(currentActivity, permissions, grantResults);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        currentActivity = this;
        rootActivity = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
}

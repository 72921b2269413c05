/*
 * Restores full window opacity on the owning activity when a pop-up closes, and in mode 1 also
 * clears the login screen's pop-up-shown flag.
 */
package app.ui2;

import android.widget.PopupWindow;

import com.dradevex.cims.ActivityLogin;

// 弹窗消失回调
public final class DismissListener implements PopupWindow.OnDismissListener
{
    public int mode;
    public BaseActivity activity;

    public DismissListener()
    {
    }

    // Mode 1: the login screen's server history pop-up; mode 2: the mesher screen's staff pop-up.
    public DismissListener(int mode, BaseActivity activity)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onDismiss()
    {
        // Mode 1 requires an ActivityLogin. The no-argument constructor leaves mode 0 and activity
        // null, so onDismiss then does nothing.
        if (mode == 1) ((ActivityLogin) activity).serverPopupShown = false;
        // Both screens darken the window to 0.9 when they show their pop-up.
        if (activity != null) activity.setWindowAlpha(1.0f);
    }
}

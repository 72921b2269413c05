package app.ui2;

import android.widget.PopupWindow;

// 弹窗消失回调
public final class DismissListener implements PopupWindow.OnDismissListener
{
    @Override
    public void onDismiss()
    {

    }
}

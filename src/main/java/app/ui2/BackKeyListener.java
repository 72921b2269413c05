package app.ui2;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Closes the top dialog when the back key is pressed.
 */
public final class BackKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // 捕获返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // This runs only for the up event of one back press.
            AppUtils.dismissTopDialog();
        }

        // 永远不拦截事件
        return false;
    }
}

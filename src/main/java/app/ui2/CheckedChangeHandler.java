/*
 * Turns radio-group choices into fields on the listener object, and kind decides its type. Kind 0
 * is an ActivityLogin, 1 an ActivityShutdown, 2 a PointDialog and any other kind a
 * DialogController. Each branch maps known button ids to a value, and any other checkedId leaves
 * the field unchanged.
 */
package app.ui2;

import android.view.View;
import android.widget.RadioGroup;

import com.dradevex.cims.ActivityLogin;
import com.dradevex.cims.ActivityShutdown;
import com.dradevex.cims.R;

public final class CheckedChangeHandler implements RadioGroup.OnCheckedChangeListener {
    private final int kind;
    private final View.OnClickListener listener;

    public CheckedChangeHandler(View.OnClickListener listenr, int kind) {
        this.kind = kind;
        this.listener = listenr;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (kind) {
            case 0:
//选择登录类型
            {
                ActivityLogin a = (ActivityLogin) listener;
                // type0 stores loginType 0 and type1 stores 1. Other ids keep the previous
                // loginType.
                switch (checkedId) {
                    case R.id.type0:
                        a.loginType = 0;
                        break;
                    case R.id.type1:
                        a.loginType = 1;
                        break;
                }
            }
            break;
            case 1://选择关闭电脑或者重启
            {
                ActivityShutdown a = (ActivityShutdown) listener;
                if (checkedId == R.id.close) {
                    // The shutdown choice is stored as a one-letter code: "s" for the close button
                    // and "r" for reboot.
                    a.shutdownType = "s";
                } else if (checkedId == R.id.reboot) {
                    a.shutdownType = "r";
                }
            }
            break;
            case 2://加权和取消加权
            {
                PointDialog a = (PointDialog) listener;
                if (checkedId == R.id.add) {
                    // ratio holds a sign: 1 for the add button and -1 for the odd button.
                    a.ratio = 1;
                } else if (checkedId == R.id.odd) {
                    a.ratio = -1;
                }
            }
            break;
            default://选择协议
            {
                DialogController a = (DialogController) listener;
                if (checkedId == R.id.http) {
                    // The protocol is stored in extra as plain text, either "http" or "https".
                    a.extra = "http";
                } else if (checkedId == R.id.https) {
                    a.extra = "https";
                }
            }
            break;
        }
    }

}

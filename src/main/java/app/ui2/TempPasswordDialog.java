/*
 * Builds and runs the dialog that issues a temporary login from the main screen. The constructor
 * shows the dialog, fills in a random account and a random six-digit password, offers five
 * durations and wires submit and copy to onClick. Submit checks the fields and sends the account,
 * the MD5 hex of the password and the chosen minutes to the setup service; the reply goes to
 * CallbackDispatcher2 with code 17. Copy puts the credentials and duration on the clipboard,
 * closes the dialog and shows the same text in an alert.
 */
package app.ui2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class TempPasswordDialog implements View.OnClickListener {
    
    public final TextView accountView;
    public final TextView passwordView;
    public final View submitButton;
    public final ActivityMain activity;
    public final View copyButton;
    public final SpinnerEx timerSpinner;
    /**
     * Minutes for each spinner entry by index, for example entry 0 is 10 and entry 3 is 90. It
     * must keep the same length and order as the labels in the constructor.
     */
    public final int[] timerMinutes = {10, 30, 60, 90, 120};

    public TempPasswordDialog(ActivityMain act) {
        String[] timerOptions = {"10分钟", "30分钟", "1小时", "1小时30分钟", "2小时"};
        activity = act;
        Window window = AppUtils.showIconDialog(act, R.layout.dialog_temp_pwd, R.drawable.ic_lock, R.string.titleTemp, this);
        
        View accountGroup = window.findViewById(R.id.account);
        accountView = (TextView) accountGroup;
        // This yields 0 to 99999, zero-padded to five digits after L; for example, 42 becomes
        // L00042.
        int randomAccount = (int) (100000.0d * Math.random());
        accountView.setText(String.format(Locale.CHINA, "L%05d", randomAccount));
        
        View passwordGroup = window.findViewById(R.id.password);
        passwordView = (TextView) passwordGroup;
        // nextInt(1000000) yields 0 to 999999, zero-padded to six digits; for example, 7301
        // becomes 007301.
        int randomPassword = new SecureRandom().nextInt(1000000);
        passwordView.setText(String.format(Locale.CHINA, "%06d", randomPassword));
        
        View timerGroup = window.findViewById(R.id.timer);
        timerSpinner = (SpinnerEx) timerGroup;
        timerSpinner.setupFromArray(act, timerOptions, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        // The duration starts on entry 0, which is 10 minutes in timerMinutes.
        timerSpinner.setSelected(0);
        
        View submitGroup = window.findViewById(R.id.btn2);
        submitButton = submitGroup;
        submitButton.setOnClickListener(this);
        
        View copyGroup = window.findViewById(R.id.btn3);
        copyButton = copyGroup;
        copyButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // Repeated taps on the same id are dropped before any branch runs.
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        Activity act = activity;
        SpinnerEx spinner = timerSpinner;
        TextView password = passwordView;
        TextView account = accountView;
        switch (id) {
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                break;
            case R.id.btn2:
                // The checks run in order: account, password, then duration. The first empty one
                // is shaken with a hint, and nothing is sent.
                if (account.length() == 0) {
                    AppUtils.shakeWithResMessage(act, account, R.string.edit_account_hint);
                } else if (password.length() == 0) {
                    AppUtils.shakeWithResMessage(act, password, R.string.edit_password_hint);
                } else if (spinner.length() == 0) {
                    AppUtils.shakeWithMessage(act, spinner, "请选择一个时长");
                } else {
                    JSONObject request = new JSONObject();
                    try {
                        request.put("account", account.getText());
                        // Only the MD5 hex of the password bytes in the platform default charset
                        // is sent; the plain password stays visible in the dialog for copying.
                        String passwordHash = AppUtils.md5Hex(password.getText().toString().getBytes(Charset.defaultCharset()));
                        request.put("passwd", passwordHash);
                        // The spinner index maps to minutes through timerMinutes; for example,
                        // index 2 sends expire 60.
                        int minutes = timerMinutes[spinner.getSelected()];
                        request.put("expire", minutes);
                        AppUtils.showProgress(act);
                        JsonRequestTask task = new JsonRequestTask(
                                "setup.gsp?a=temp", 
                                request.toString(), 
                                new CallbackDispatcher2(17, this)
                        );
                        task.execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn3:
                String tempAccount = account.getText().toString();
                String tempPassword = password.getText().toString();
                String expireTime = String.valueOf(spinner.getText());
                // One line each for account, password, and the duration label as shown in the
                // spinner.
                String text = "临时账号：" + tempAccount + '\n' + 
                        "临时密码：" + tempPassword + '\n' + 
                        "请在3分钟内登录，使用时长：" + expireTime;
                ClipboardManager clipboardManager = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", text);
                clipboardManager.setPrimaryClip(clipData);
                AppUtils.dismissTopDialog();
                // Passing this as the alert's listener sends the alert's button clicks back into
                // onClick.
                AppUtils.showTextAlert(act, "复制成功", text, R.string.btn_ok, 0, this);
            default:
                break;
        }
    }
}

/*
 * Turns a permission result into one yes or no. allGranted collects the text of every refused
 * permission and, if there are any, shows one two-button prompt listing them. The other three
 * entry points only call it.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dradevex.cims.R;

import app.ui2.ActionClickListener;
import app.ui2.AppUtils;

/**
 * Answers to permission requests. When something was refused, a prompt names it and offers the
 * app's system settings (ActionClickListener mode 9 opens them on btn2).
 */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    /** True when every permission asked for was granted; otherwise the settings prompt shows. */
    public static boolean allGranted(Activity activity, String[] permissions, int[] grantResults) {
        StringBuilder denied = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            // A missing result counts as refused. For example, permissions [CAMERA, LOCATION] with
            // an empty grantResults names both and returns false.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Refused permissions are joined with newlines, one per line of the prompt.
                if (denied.length() > 0)
                    denied.append('\n');
                denied.append(AppUtils.permissionText(permissions[i]));
            }
        }
        // The next line is reached only when nothing was refused. Either nothing was asked, which
        // passes the second test, or every permission had a granted result, so grantResults is
        // non-empty. Both cases give true.
        if (denied.length() == 0)
            return grantResults.length > 0 || permissions.length == 0;
        // The prompt blocks nothing: allGranted returns false at once, before the person answers.
        AppUtils.showDualButtonMixed(activity, R.string.alert_title_prompt,
                "以下权限未允许，可在系统设置中开启：\n" + denied, R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
                new ActionClickListener(9, activity));
        return false;
    }

    public static boolean checkGranted(Activity activity, String[] permissions, int[] grantResults) {
        return allGranted(activity, permissions, grantResults);
    }

    public static boolean isGranted(Activity activity, String[] permissions, int[] grantResults) {
        return allGranted(activity, permissions, grantResults);
    }

    /**
     * The result is dropped; the call is made for its prompt.
     */
    public static void onPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        allGranted(activity, permissions, grantResults);
    }

    /**
     * ContextCompat resolves the drawable against the context's theme on every API level.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}

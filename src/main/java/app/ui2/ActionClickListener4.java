/*
 * Click handler for confirmation dialogs whose action is chosen by mode. Every branch first closes
 * the top dialog, and only a click on btn2 goes on to build the JSON request and start a
 * JsonRequestTask. The listener field is cast inside each branch to the type that mode expects, so
 * a mode paired with the wrong listener fails with ClassCastException on click. The instance
 * passes itself to the reply dispatcher, which is how the response finds its way back.
 */
package app.ui2;

import android.view.View;

import app.core.ActionHandler;
import app.core.CallbackRouter;

import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.R;

import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// 通用事件委托(mode: 0: Attendance手动签到, 1: Main切换社区, 2: User编辑会员, 其他: ImageListDialog删除图片)
public final class ActionClickListener4 implements View.OnClickListener
{
    public final View.OnClickListener listener;
    /**
     * value is the number sent to the server: state for mode 0, cid for mode 1, uid for mode 2,
     * and the image id otherwise.
     */
    public final int value, mode;

    public ActionClickListener4(View.OnClickListener listener, int value, int mode) 
    {
    	this.mode = mode;
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onClick(View v) 
    {
    	switch(mode) {
    	case 0: // Attendance手动签到
    		AppUtils.dismissTopDialog();
            if (v.getId() == R.id.btn2) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("state", value);
                    AppUtils.showProgress(((AttendanceStatusMenu)((ClickListener)listener).holder).activity.rootActivity);
                    new JsonRequestTask("users.gsp?a=setWork", params.toString(),
                            new CallbackRouter(28, this)).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    		break;
    	case 1: // Main切换社区
    		AppUtils.dismissTopDialog();
            if (v.getId() == R.id.btn2) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("cid", value);
                    AppUtils.showProgress(((ActivityMain)((ActionHandler)((ClickListener)listener).holder).secondary).rootActivity);
                    new JsonRequestTask("community.gsp?a=change", params.toString(),
                            new CallbackDispatcher2(0, this)).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    		break;
    	case 2: // User编辑会员
    		final ActivityUser activity2 = (ActivityUser)listener;
            AppUtils.dismissTopDialog();
            if(v.getId() == R.id.btn2) {
                try {
                    final String password = activity2.inputEdit.getText()
                            .toString();
                    activity2.inputEdit = null;

                    final JSONObject params = new JSONObject();
                    params.put("uid", value);
                    // Only the MD5 hex digest of the password is sent, taken over its bytes in the
                    // platform default charset.
                    params.put("password", AppUtils.md5Hex(password.getBytes(Charset.defaultCharset())));
                    AppUtils.showProgress(activity2.rootActivity);
                    new JsonRequestTask("users.gsp?a=Password", params.toString(),
                            new CallbackDispatcher2(12, this)).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    		break;
    	default: { // ImageListDialog删除图片
    		// This local shadows the listener field, so listener below means the ImageListDialog
    		// cast.
    		final ImageListDialog listener = (ImageListDialog)this.listener;
    		AppUtils.dismissTopDialog();
            if(v.getId() == R.id.btn2){
                AppUtils.showProgress(listener.activity);
                // The body is built as a raw JSON string; for example value 5, folderId 2 and
                // baseUrl "img" give {"id": 5, "fid": 2, "table": "img"}.
                String url = String.format(Locale.CHINA, "{\"id\": %d, \"fid\": %d, \"table\": \"%s\"}",
                    value, listener.folderId, listener.baseUrl);
                new JsonRequestTask("image.gsp?a=del", url, new ActionDispatcher(10, this)).execute();
            }
    		break;
    	}
    	}
    }
}

package m4;

import android.util.Log;

/** Reports a failed SDK server call: the SDK, the path, the message, the key and the codes. */
public final class t_2 {
    public static void e(y4_2 sdk, String path, String info, String key, String detail, String infoCode) {
        Log.w(sdk != null ? sdk.a() : "loc", path + " " + info + " infocode=" + infoCode);
    }
}

package app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import app.ui2.CommonUtils;

import org.json.JSONObject;

/**
 * Mode 0 runs the primary request and any other mode the secondary. Both branches handle the
 * response the same way and differ only in the ApiRequest kind and the running flag.
 */
public final class ReportTask extends BaseTask {

    public final int mode;
    public final TokenRefreshState loader;

    public ReportTask(TokenRefreshState loader, int mode) {
        super(0);
        this.mode = mode;
        this.loader = loader;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                TokenRefreshState loader = this.loader;

                try {
                    // A request is skipped while another of the same kind is marked running. The
                    // flag is cleared after the try, whether the request succeeded, threw or was
                    // skipped.
                    if (!TokenRefreshState.primaryRunning) {
                        TokenRefreshState.primaryRunning = true;
                        ApiRequest request = new ApiRequest(loader.context, 0);
                        Platform.ensureReady();
                        // The response body is decrypted with a fixed key and parsed as JSON. Any
                        // failure in the request, decryption, parsing or storing is swallowed by
                        // the empty catch, and nothing after the failing step is stored.
                        String response = Codec.bytesToString(CacheManager.decrypt(((byte[]) CommonUtils.executeWithRetry(request).data), Codec.decode("YWDR1a2R2WEd0M3RXdHRocg==").getBytes()));
                        JSONObject json = new JSONObject(response);

                        // Tokens and secrets from the request are stored only when "suc" is true.
                        // A missing "suc" counts as false.
                        if (json.optBoolean("suc")) {
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZVDE=", request.firstToken);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZVDI=", request.secondToken);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZVDM=", request.thirdToken);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZUzE=", request.firstSecret);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZUzI=", request.secondSecret);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZUzM=", request.thirdSecret);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZUzQ=", request.fourthSecret);
                            PrefsUtil.putString(loader.context, "open_common", "IT0FJRA==", request.primaryId);
                            PrefsUtil.putString(loader.context, "open_common", "IR0FJRA==", request.secondaryId);
                            Context context = loader.context;
                            // elapsedRealtime counts from boot, so the stored value only compares
                            // with readings taken in the same boot.
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            SharedPreferences.Editor editor = PrefsUtil.editor(context, "open_common");
                            editor.putLong("IYWR1dA==", elapsedRealtime);
                            PrefsUtil.commit(editor);
                            String aaid = json.optString("aaid", "");
                            String resetToken = json.optString("resetToken", "");
                            String uabc = json.optString("uabc", "");
                            // Optional fields are written only when non-empty. An absent or empty
                            // value leaves any earlier stored value untouched.
                            if (!TextUtils.isEmpty(aaid)) {
                                PrefsUtil.putString(loader.context, "open_common", "IQUFJRA==", aaid);
                            }

                            if (!TextUtils.isEmpty(resetToken)) {
                                PrefsUtil.putString(loader.context, "open_common", "QUkVTRVRUT0tFTg==", resetToken);
                            }

                            if (!TextUtils.isEmpty(uabc)) {
                                PrefsUtil.putString(loader.context, "open_common", "IVUFCQw==", uabc);
                            }
                        }
                    }
                } catch (Throwable e) {
                }

                TokenRefreshState.primaryRunning = false;
                break;
            }
            // Same handling as mode 0, using request kind 1 and the secondary running flag.
            default: {
                TokenRefreshState loader = this.loader;

                try {
                    if (!TokenRefreshState.secondaryRunning) {
                        TokenRefreshState.secondaryRunning = true;
                        ApiRequest request = new ApiRequest(loader.context, 1);
                        Platform.ensureReady();
                        String response = Codec.bytesToString(CacheManager.decrypt(((byte[]) CommonUtils.executeWithRetry(request).data), Codec.decode("YWDR1a2R2WEd0M3RXdHRocg==").getBytes()));
                        JSONObject json = new JSONObject(response);

                        if (json.optBoolean("suc")) {
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZVDE=", request.firstToken);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZVDI=", request.secondToken);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZVDM=", request.thirdToken);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZUzE=", request.firstSecret);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZUzI=", request.secondSecret);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZUzM=", request.thirdSecret);
                            PrefsUtil.putString(loader.context, "open_common", "IS0VZUzQ=", request.fourthSecret);
                            PrefsUtil.putString(loader.context, "open_common", "IT0FJRA==", request.primaryId);
                            PrefsUtil.putString(loader.context, "open_common", "IR0FJRA==", request.secondaryId);
                            Context context = loader.context;
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            SharedPreferences.Editor editor = PrefsUtil.editor(context, "open_common");
                            editor.putLong("IYWR1dA==", elapsedRealtime);
                            PrefsUtil.commit(editor);
                            String aaid = json.optString("aaid", "");
                            String resetToken = json.optString("resetToken", "");
                            String uabc = json.optString("uabc", "");
                            if (!TextUtils.isEmpty(aaid)) {
                                PrefsUtil.putString(loader.context, "open_common", "IQUFJRA==", aaid);
                            }

                            if (!TextUtils.isEmpty(resetToken)) {
                                PrefsUtil.putString(loader.context, "open_common", "QUkVTRVRUT0tFTg==", resetToken);
                            }

                            if (!TextUtils.isEmpty(uabc)) {
                                PrefsUtil.putString(loader.context, "open_common", "IVUFCQw==", uabc);
                            }
                        }
                    }
                } catch (Throwable e) {
                }

                TokenRefreshState.secondaryRunning = false;
                break;
            }
        }
    }
}

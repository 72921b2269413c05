/*
 * A BaseTask that builds a RequestConfig for one app key and passes it to ConfigLoader.load, all
 * inside a block synchronized on ConfigLoader.class. If initRequestConfig left no encoder, it
 * creates one: a PinfoBodyEncoder over a ByteSource, whose formatted info string goes through a
 * three-stage ByteCodecStage chain built from types 4, 3 and 2, innermost first. Any Throwable is
 * logged under "lg"/"pul" rather than thrown.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import app.location.BaseTask;

public final class InitTask extends BaseTask {
    public final RateLimitRule callback;
    public final String appKey;
    public final Context context;

    public InitTask(Context context, String appKey, RateLimitRule rule) {
        super(1);
        this.context = context;
        this.appKey = appKey;
        this.callback = rule;
    }

    @Override
    public final void runTask() {
        try {
            synchronized (ConfigLoader.class) {
                RequestConfig requestConfig = AppInfo.newRequestConfig();
                AppInfo.initRequestConfig(this.context, requestConfig, this.appKey, 1000, 4096000, "1");
                // The caller's RateLimitRule is attached to the config before it is loaded.
                requestConfig.rule = this.callback;
                // An encoder set by initRequestConfig is kept, and the info encoder is built only
                // when none exists.
                if (requestConfig.encoder == null) {
                    Context context = this.context;
                    ByteSource byteSource = new ByteSource();
                    ByteCodecStage plainStage = new ByteCodecStage(4);
                    ByteCodecStage deflateStage = new ByteCodecStage(plainStage, 3);
                    // The outermost of the three chained stages is the one handed to the encoder.
                    ByteCodecStage base64Stage = new ByteCodecStage(deflateStage, 2);

                    // PinfoBodyEncoder hands these to String.format in this exact order, so
                    // reordering them changes the formatted output.
                    Object[] args = new Object[8];
                    args[0] = AppInfo.getKey(context);
                    args[1] = "";
                    args[2] = AppInfo.getDeviceUuid(this.context);
                    args[3] = AppInfo.getPackageName(this.context);
                    args[4] = Build.MODEL;
                    args[5] = AppInfo.getAppName(this.context);
                    args[6] = AppInfo.getAppVersion(this.context);
                    args[7] = Build.VERSION.RELEASE;

                    PinfoBodyEncoder pinfoBodyEncoder = new PinfoBodyEncoder(
                            byteSource,
                            base64Stage,
                            "QImtleSI6IiVzIiwicGxhdGZvcm0iOiJhbmRyb2lkIiwiZGl1IjoiJXMiLCJhZGl1IjoiJXMiLCJwa2ciOiIlcyIsIm1vZGVsIjoiJXMiLCJhcHBuYW1lIjoiJXMiLCJhcHB2ZXJzaW9uIjoiJXMiLCJzeXN2ZXJzaW9uIjoiJXMi",
                            args
                    );
                    EncoderChain encoderChain = new EncoderChain(pinfoBodyEncoder);
                    requestConfig.encoder = encoderChain;
                }
                // Set on both branches, after any encoder setup, just before loading.
                requestConfig.interval = 3600000;
                ConfigLoader.load(requestConfig);
            }
        } catch (Throwable t) {
            ErrorLogger.logError("lg", "pul", t);
        }
    }
}

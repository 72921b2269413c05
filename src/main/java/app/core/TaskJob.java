/*
 * Background job whose mode picks one of three tasks. Mode 1 uploads one packet, mode 2
 * concatenates a list of packets into one upload, and mode 3 configures and loads a periodic
 * config request. For modes 1 and 2 the caller must set entry or chunks before the job runs.
 * Uploads lock DeviceUtils.class, so they cannot interleave with other code holding that lock.
 * Failures are logged through Logger and never rethrown.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import app.location.BaseTask;
import app.location.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Vector;

public final class TaskJob extends BaseTask {
    public final Context context;
    public PacketBuilder entry;
    public final int mode;
    public ArrayList chunks;

    public TaskJob(Context context, int mode) {
        super(1);
        this.context = context;
        this.mode = mode;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        if (mode == 1) {
            try {
                if (this.context != null && this.entry != null) {
                    synchronized (DeviceUtils.class) {
                        Context context = this.context;
                        PacketBuilder packetBuilder;
                        // The public fields are checked again inside the lock, because they may
                        // have changed while the job waited for it.
                        if (!(context == null || (packetBuilder = this.entry) == null)) {
                            DeviceUtils.uploadBytes(context, packetBuilder.build());
                        }
                    }
                }
            } catch (Throwable t) {
                Logger.logException("stm", "as", t);
            }
        } else if (mode == 2) {
            try {
                synchronized (DeviceUtils.class) {
                    if (this.chunks != null && this.context != null) {
                        // The array starts empty, so if building fails before toByteArray, an
                        // empty array is still uploaded at the upload call.
                        byte[] bytes = new byte[0];
                        ByteArrayOutputStream byteArrayOutputStream = null;
                        try {
                            byteArrayOutputStream = new ByteArrayOutputStream();
                            for (PacketBuilder packetBuilder : (ArrayList<PacketBuilder>) this.chunks) {
                                // Null entries are skipped and the rest are joined in list order.
                                // For example, A (10 bytes), null, B (5 bytes) gives 15 bytes, A
                                // then B.
                                if (packetBuilder != null) {
                                    byteArrayOutputStream.write(packetBuilder.build());
                                }
                            }
                            bytes = byteArrayOutputStream.toByteArray();
                        } catch (Throwable t) {
                            Logger.logException("stm", "aStB", t);
                        } finally {
                            if (byteArrayOutputStream != null) {
                                try {
                                    byteArrayOutputStream.close();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }
                        // This upload sits outside the inner try but still inside the lock. An
                        // upload failure is caught by the outer handler.
                        DeviceUtils.uploadBytes(this.context, bytes);
                    }
                }
            } catch (Throwable t) {
                Logger.logException("stm", "apb", t);
            }
        } else if (mode == 3) {
            try {
                if (this.context != null) {
                    RequestConfig requestConfig = AppInfo.createRequestConfig();
                    Context context = this.context;
                    Vector cachedItems = ConfigCache.items;
                    AppInfo.configureRequest(context, requestConfig, "e", 1000, 307200, "2");
                    // A default processor chain is built only when the config has none. A
                    // DataProcessor is wrapped in another, then three ChainedProcessor stages are
                    // added with codes 1, 2 and 0. These stages carry a ProcessorSetting(4), the
                    // context and a fresh output stream. The outermost stage becomes the
                    // processor.
                    if (requestConfig.processor == null) {
                        DataProcessor baseProcessor = new DataProcessor();
                        DataProcessor wrappedProcessor = new DataProcessor(baseProcessor);
                        ChainedProcessor settingStage = new ChainedProcessor(wrappedProcessor, 1);
                        settingStage.argument = new ProcessorSetting(4);
                        ChainedProcessor contextStage = new ChainedProcessor(settingStage, 2);
                        contextStage.argument = this.context;
                        ChainedProcessor outputStage = new ChainedProcessor(contextStage, 0);
                        outputStage.argument = new ByteArrayOutputStream();
                        requestConfig.processor = outputStage;
                    }
                    // Set after configureRequest, so this one-hour interval (3,600,000 ms)
                    // replaces whatever value it left.
                    requestConfig.intervalMillis = 3600000;
                    if (TextUtils.isEmpty(requestConfig.keyName)) {
                        requestConfig.keyName = "cKey";
                    }
                    // The stats client is built from intervalMillis and keyName. The interval and
                    // default key must therefore be settled before this step.
                    if (requestConfig.statsClient == null) {
                        StatsOptions statsOptions = new StatsOptions(new DailyCallLimit(20480, "staticUpdate", false, this.context));
                        statsOptions.name = requestConfig.name;
                        requestConfig.statsClient = new StatsClient(this.context, requestConfig.intervalMillis, requestConfig.keyName, statsOptions);
                    }
                    // The fully prepared config is loaded only after all the defaults above are
                    // filled in.
                    ConfigLoader.load(requestConfig);
                }
            } catch (Throwable t) {
                Logger.logException("stm", "usd", t);
            }
        }
    }
}

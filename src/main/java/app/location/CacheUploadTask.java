package app.location;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Background job selected by mode: 1 saves the single chunk, 2 saves all chunks joined together, 3
 * builds and submits cache update settings. Any other mode does nothing.
 */
public final class CacheUploadTask extends BaseTask {

    public final Context context;
    public final int mode;

    public Chunk chunk;
    public ArrayList chunks;

    public CacheUploadTask(Context context, int mode) {
        super(0);
        this.context = context;
        this.mode = mode;
    }

    @Override
    public final void run() {
        Context context;
        switch (this.mode) {
            case 1: {
                try {
                    context = this.context;
                    if ((context != null) && (this.chunk != null)) {
                        // The fields are re-read inside the PrefsUtil class lock, so saves from
                        // modes 1 and 2 of this class never interleave.
                        save:
                        synchronized (PrefsUtil.class) {
                            Context currentContext = this.context;
                            if (currentContext == null) break save;
                            Chunk currentChunk = this.chunk;
                            if (currentChunk == null) break save;
                            PrefsUtil.saveBytes(currentContext, currentChunk.toBytes());
                        }
                    }
                } catch (final Throwable e) {
                    Logger2.error("stm", "as", e);
                }
                break;
            }
            case 2: {
                try {
                    synchronized (PrefsUtil.class) {
                        if (this.chunks != null) {
                            context = this.context;
                            // Returning here leaves the synchronized block, which releases the
                            // lock.
                            if (context == null) return;
                            // If any chunk fails to serialize, data stays this empty array and the
                            // empty array is still passed to saveBytes.
                            byte[] data = new byte[0];
                            ByteArrayOutputStream stream = null;
                            try {
                                stream = new ByteArrayOutputStream();
                                for (Object item : this.chunks) {
                                    Chunk current = (Chunk) item;
                                    // Null entries are skipped. The rest are written back to back
                                    // in list order, with no separators.
                                    if (current != null) {
                                        stream.write(current.toBytes());
                                    }
                                }
                                data = stream.toByteArray();
                            } catch (Throwable e) {
                                Logger2.error("stm", "aStB", e);
                            } finally {
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            PrefsUtil.saveBytes(this.context, data);
                        }
                    }
                } catch (final Throwable e) {
                    Logger2.error("stm", "apb", e);
                }
                break;
            }
            case 3: {
                try {
                    if (this.context != null) {
                        CacheSettings settings = CacheManager.newSettings();
                        CacheManager.initSettings(this.context, settings, "e", 1000, 307200, "2");
                        // Only fills in what initSettings left unset. An existing pipeline, cache
                        // key or fetcher is kept.
                        if (settings.pipeline == null) {
                            context = this.context;
                            ChainStart start = new ChainStart();
                            // Each FilterStream wraps the stage built before it. outputStage is
                            // the outermost one and is the one the settings keep.
                            ChainStart chain = new ChainStart(start);
                            FilterStream codecStage = new FilterStream(chain, 1);
                            codecStage.target = new CodecStep(4);
                            FilterStream contextStage = new FilterStream(codecStage, 2);
                            contextStage.target = context;
                            FilterStream outputStage = new FilterStream(contextStage, 0);
                            outputStage.target = new ByteArrayOutputStream();
                            settings.pipeline = outputStage;
                        }

                        // One hour in milliseconds. This always overrides initSettings and is read
                        // below as the fetcher interval.
                        settings.intervalMs = 3600000;
                        if (TextUtils.isEmpty(settings.cacheKey)) {
                            settings.cacheKey = "cKey";
                        }

                        if (settings.fetcher == null) {
                            context = this.context;
                            int interval = settings.intervalMs;
                            String cacheKey = settings.cacheKey;
                            String endpoint = settings.endpoint;
                            boolean secure = PrefsUtil.secure;
                            // cacheSizeKb is converted to bytes, e.g. 300 gives 307200.
                            ConditionalCheck check = new ConditionalCheck(new RequestOptions(context, secure, 20480, 20480, "staticUpdate", PrefsUtil.cacheSizeKb * 1024));
                            check.endpoint = endpoint;
                            settings.fetcher = new UpdateFetcher(context, interval, cacheKey, check);
                        }

                        LocationUtil.submit(settings);
                    }
                } catch (final Throwable e) {
                    Logger2.error("stm", "usd", e);
                }
                break;
            }
        }

    }
}

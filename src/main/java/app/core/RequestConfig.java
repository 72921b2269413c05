/*
 * A plain holder with public mutable fields and no checks; every field stays null or zero until a
 * caller sets it.
 */
package app.core;

/**
 * Configuration of a statistics or log upload: its type, sizes and version, the call limit, the
 * body encoder, the pipeline, the interval, the key and the client that sends it.
 */
public final class RequestConfig {
    public String type;
    public int minSize;
    public int maxSize;
    public String version;
    public String name;
    public String keyName;
    public RateLimitRule rule;
    public EncoderChain encoder;
    public ChainedProcessor processor;
    public int interval;
    public int intervalMillis;
    public StatsClient statsClient;
}

/*
 * A plain holder with no logic: CacheManager.initSettings fills type, sizes, version and endpoint,
 * and LocationUtil.submit starts its fetcher.
 */
package app.location;

/**
 * Settings of the statistics update: the output pipeline, the check interval, the cache key, the
 * server endpoint and the fetcher that runs it.
 */
public final class CacheSettings {
    public ChainStart pipeline;
    public int intervalMs;
    public String cacheKey;
    public String endpoint;
    public String type;
    public int minSize;
    public int maxSize;
    public String version;
    public UpdateFetcher fetcher;
}

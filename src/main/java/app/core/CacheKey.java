/*
 * Copies a RequestInfo's fields, under different names, into an immutable-looking key that also
 * carries a mutable timestamp and a reference counter starting at 1. encodeKey joins the fields
 * with '#' into one string, using "-" for empty values and for url and timestamp unless type is 1.
 * It then encrypts that string with DeviceUtils.xxteaEncrypt and encodes the bytes with
 * ResponseEncoder. Any exception along the way yields null. Cloning goes through Object.clone, so
 * it is shallow.
 */
package app.core;

import android.text.TextUtils;

import text.StringBuilderFactory;

import java.util.concurrent.atomic.AtomicInteger;

public final class CacheKey implements Cloneable, Comparable {
    public final String appId;
    public final String channel;
    public final String tag;
    public final int type;
    public final int flags;
    public final int protocol;
    public final String url;
    public long timestamp;
    /**
     * Starts at 1. Because copy() is a shallow Object.clone, a copy shares this same AtomicInteger
     * with its original.
     */
    public volatile AtomicInteger refCount;

    public CacheKey(RequestInfo requestInfo) {
        this.appId = requestInfo.serverIp;
        this.channel = requestInfo.hostname;
        this.tag = requestInfo.path;
        this.type = requestInfo.errorCode;
        this.flags = requestInfo.errorCodeSub;
        this.protocol = StringBuilderFactory.toCode(requestInfo.degradeType);
        this.url = requestInfo.csid;
        this.timestamp = requestInfo.totalTime;
        this.refCount = new AtomicInteger(1);
    }

    public final CacheKey copy() {
        try {
            return (CacheKey) super.clone();
        } catch (CloneNotSupportedException ignored) {
            return null;
        }
    }

    /**
     * Field order is fixed: type, tag, protocol, refCount, appId, url, timestamp, channel, flags.
     * For example, type=1, empty tag, protocol=2, refCount=1, appId="a", url="u", timestamp=5,
     * channel="c", flags=0 gives "1#-#2#1#a#u#5#c#0". The same values with type=2 give
     * "2#-#2#1#a#-#-#c#0".
     */
    public final String encodeKey() {
        String raw;
        StringBuilder paramBuilder;
        try {
            paramBuilder = new StringBuilder();
            paramBuilder.append(this.type);
            paramBuilder.append("#");
            if(!TextUtils.isEmpty(this.tag)) {
                paramBuilder.append(this.tag);
                paramBuilder.append("#");
            }else {
                paramBuilder.append("-#");
            }
            paramBuilder.append(this.protocol);
            paramBuilder.append("#");
            // StringBuilder appends the AtomicInteger's current value through its toString, so the
            // key changes when the count changes.
            paramBuilder.append(this.refCount);
            paramBuilder.append("#");
            if(!TextUtils.isEmpty(this.appId)) {
                paramBuilder.append(this.appId);
                paramBuilder.append("#");
            }else {
                paramBuilder.append("-#");
            }
            // url and timestamp go into the key only for type 1; other types get a "-" placeholder
            // for each.
            if(this.type == 1) {
                paramBuilder.append(this.url);
                paramBuilder.append("#");
            }else {
                paramBuilder.append("-#");
            }
            if(this.type == 1) {
                paramBuilder.append(this.timestamp);
                paramBuilder.append("#");
            }else {
                paramBuilder.append("-#");
            }
            // Unlike tag and appId, channel has no placeholder: a null channel is appended as the
            // text "null".
            paramBuilder.append(this.channel);
            paramBuilder.append("#");
            paramBuilder.append(this.flags);

            raw = paramBuilder.toString();
            // getBytes() uses the platform default charset, so non-ASCII fields encode according
            // to the device setting.
            String encoded = ResponseEncoder.encode(DeviceUtils.xxteaEncrypt(raw.getBytes(), "YXBtX25ldHdvcmtf".getBytes()));
            return encoded;
        }catch (Exception e) {
            return null;
        }
    }

    @Override
    public final int compareTo(Object o) {
        CacheKey key = (CacheKey)o;
        return 0;
    }

    @Override
    public final Object clone() {
        return this.copy();
    }
}

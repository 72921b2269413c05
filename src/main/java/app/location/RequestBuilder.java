package app.location;

import java.util.ArrayList;
import app.ui2.HouseSaveCallback;

/**
 * All fields are untyped Objects. The int constructor fills them with holders and lists, so the
 * casts in buildRequest and addEntry only hold for builders made the matching way.
 */
public final class RequestBuilder {

    public volatile static RequestBuilder instance;

    public static final Object lock = new Object();

    public final Object token;
    public Object appKey;

    public Object sdkVersion;
    public Object packages;

    public Object channel;


    public RequestBuilder(String channel, String key, String sdkVer) {
        this.packages = null;
        this.appKey = key;
        this.sdkVersion = sdkVer;
        this.token = sdkVer;
        this.channel = channel;
    }

    /**
     * Kind 1 sets packages to a three-slot ArrayList for addEntry. Any other kind nests a kind-1
     * builder in appKey and puts a BoundedCache of 2048 in packages.
     */
    public RequestBuilder(int kind) {
        switch (kind) {
            case 1: {
                ListHolder holder = new ListHolder();
                holder.primary = new ArrayList<>();
                holder.secondary = new ArrayList<>();
                token = holder;
                packages = new ArrayList<>(3);
                return;
            }
            default: {
                token = new StateHolder();
                appKey = new RequestBuilder(1);
                HouseSaveCallback listHolder = new HouseSaveCallback(12);
                listHolder.phones = new ArrayList<>();
                listHolder.e = new ArrayList<>();
                sdkVersion = listHolder;
                packages = new BoundedCache(2048);
                return;
            }
        }
    }

    public AppInfo buildRequest() throws InvalidParamException {
        // Only packages is checked. The other fields go to Codec.encode unchecked.
        if (packages == null) {
            throw new InvalidParamException("sdk packages is null");
        } else {
            AppInfo req = new AppInfo();
            req.keyC = (String) appKey;
            req.keyB = (String) sdkVersion;
            req.keyA = (String) channel;
            String tokenValue = (String) token;

            req.version = 1;
            req.modeName = "standard";
            req.tags = (String[]) packages;

            req.rawKeyB = Codec.encode(req.keyB);
            req.rawKeyA = Codec.encode(req.keyA);
            Codec.encode(tokenValue);

            // Every tag is followed by ";", e.g. {"a","b"} gives "a;b;". With no tags, null is
            // encoded.
            String allTags = null;
            if (req.tags != null) {
                try {
                    StringBuilder buf = new StringBuilder();
                    for (String tag : req.tags) {
                        buf.append(tag);
                        buf.append(";");
                    }
                    allTags = buf.toString();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            req.rawTags = Codec.encode(allTags);
            req.rawMode = Codec.encode(req.modeName);
            return req;
        }
    }

    /**
     * Holds at most 3 entries. An equal entry already present gets its value and weight updated in
     * place and nothing is added. Otherwise the entry is appended while fewer than 3 are held, or
     * replaces the lowest-weight entry only when its own weight is higher.
     */
    public void addEntry(TimedEntry entry) {
        ArrayList list = (ArrayList) this.packages;
        int size = list.size();
        if (size == 0) {
            list.add(entry);
        } else {
            long minWeight = 9223372036854775807L;
            int replaceIndex = -1;
            int minIndex = -1;
            int index = 0;
            while (true) {
                if (index < size) {
                    TimedEntry existing = (TimedEntry) list.get(index);
                    if (entry.equals(existing)) {
                        if (entry.value != existing.value) {
                            existing.weight = entry.value;
                            existing.value = entry.value;
                        }
                        break;
                    }

                    minWeight = Math.min(minWeight, existing.weight);
                    // On equal weights the later index wins.
                    if (minWeight == existing.weight) {
                        minIndex = index;
                    }

                    ++index;
                    continue;
                }
                replaceIndex = minIndex;
                break;
            }

            if (replaceIndex >= 0) {
                if (size < 3) {
                    list.add(entry);
                } else if (entry.weight > minWeight && replaceIndex < size) {
                    list.remove(replaceIndex);
                    list.add(entry);
                }
            }
        }
    }
}

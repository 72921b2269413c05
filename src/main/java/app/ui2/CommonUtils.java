/*
 * Collects unrelated helpers in one class that also serves as several framework callbacks, most of
 * whose overrides do nothing. Static helpers attach a watermark overlay, send an HTTP request in
 * at most two attempts, register two network callbacks, read calendar-item style attributes, build
 * a line Path and delete emoji spans around the cursor. The request path runs from
 * executeWithRetry through checkUrl and isExcluded, then through doRequest into HttpRequester, and
 * the request is changed between attempts. Static fields hold lazily created instances and the
 * connectivity managers. Each of these is set at most once while it stays non-null.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

import androidx.emoji2.text.EmojiSpan;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import app.asset.UriModelLoader;
import app.core.AppInfo;
import app.core.EngineRegistry;
import app.core.DeviceUtils;
import app.location.HttpRequest;
import app.location.HttpRequester;
import app.location.InvalidParamException;
import app.location.LocationClient;
import app.location.NetworkMonitor;
import app.location.Platform;
import app.location.StringCodec;
import androidx.core.util.Preconditions;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.shape.ShapeAppearanceModel;
import app.ui.MessageListener;
import event.ModelListener;
import media.RetrieverInitializer;
import app.core.DefaultViewModel;
import android.view.inputmethod.InputConnection;

public class CommonUtils implements ViewModelProvider.Factory, ModelLoaderFactory,
        RetrieverInitializer, Option.CacheKeyUpdater, MessageListener, JsonCallback, ModelListener {
	/**
	 * Created lazily by getInstance with type tag 0 and then reused.
	 */
	public static CommonUtils sharedInstance;
	/**
	 * Set by initInstance with type tag 20, and only after Platform.init() has returned.
	 */
	public static CommonUtils defaultInstance;
	/**
	 * Set once by registerNetworkCallback; while it is non-null, later calls register nothing.
	 */
	public static ConnectivityManager connectivityManager;
	/**
	 * Passed with NetworkMonitor(0); it matches only networks that offer both the MMS and the SUPL
	 * capability.
	 */
	public static NetworkRequest wifiRequest;
	/**
	 * Kept apart from connectivityManager, so registerCellularCallback can still register after
	 * registerNetworkCallback has run.
	 */
	public static ConnectivityManager cellularManager;
	/**
	 * Passed with NetworkMonitor(1); it matches internet-capable networks on Wi-Fi or cellular
	 * transport.
	 */
	public static NetworkRequest cellularRequest;

    /**
     * Tag fixed at construction that records which constructor or factory made the instance, for
     * example 8 from fromStyle, 20 from initInstance and 0 from getInstance.
     */
    public final int type;
    public static CommonUtils lastInstance;

	private final void consume(final Object obj) {
	}

    /**
     * Nothing from the registry is stored; only the tag 23 is set.
     */
    public CommonUtils(EngineRegistry aRegistry) {
        this.type = 23;
    }

    public CommonUtils(int type) {
        this.type = type;
    }

    /**
     * Neither argument is kept; only the tag 15 is set.
     */
    public CommonUtils(int[] borderRadius, ValueAnimator shapeAlphaAnimator) {
        this.type = 15;
    }

    /**
     * Adds a full-size overlay that draws the userFullName@currentCommunityName watermark. It is added last, so it
     * sits above the existing content views. Read as an ARGB colour, 0x1010100C has alpha 0x10,
     * which is 16/255 or about 6% opacity.
     */
    public static void addOverlay(Activity activity) {
        WatermarkDrawable drawable = new WatermarkDrawable();
        drawable.text = AppUtils.userFullName + "@" + AppUtils.currentCommunityName;
        drawable.color = 0x1010100C;
        drawable.textSize = 16f;
        drawable.angle = -25f;

        // android.R.id.content is the frame that holds the activity's layout, so the overlay
        // covers that area and not the whole window decor.
        ViewGroup parent = activity.findViewById(android.R.id.content);

        // 创建覆盖层
        FrameLayout overlay = new FrameLayout(activity);
        // MATCH_PARENT in both directions makes the watermark span the whole parent, whatever its
        // size.
        overlay.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        overlay.setBackground(drawable);

        // 添加到根布局
        parent.addView(overlay);
    }

    /**
     * Builds the same watermark as addOverlay but attaches it to the root of the given window's
     * decor view. It therefore also covers a window that is not the activity's own and the decor
     * area outside the content frame. The activity only serves as the Context for the overlay, and
     * the root view is cast to ViewGroup, which it must be.
     */
    public static void addOverlayToWindow(Activity activity, Window window) {
        WatermarkDrawable drawable = new WatermarkDrawable();
        drawable.text = AppUtils.userFullName + "@" + AppUtils.currentCommunityName;
        drawable.color = 0x1010100C;
        drawable.textSize = 16f;
        drawable.angle = -25f;

        ViewGroup parent = (ViewGroup) window.getDecorView().getRootView();

        // 创建覆盖层
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        overlay.setBackground(drawable);

        // 添加到根布局
        parent.addView(overlay);
    }

    /**
     * Each request step calls this first, so a null or empty URL raises InvalidParamException
     * before any request field is changed or any network work starts.
     */
    public static void checkUrl(final HttpRequest aRequest) throws InvalidParamException {
        String url = aRequest.getUrl();
        if (null == url || "".equals(url))
            throw new InvalidParamException("request url is empty");
    }


    /**
     * Asks the multi-factory for Glide's GlideUrl-to-InputStream loader and wraps it in a
     * UriModelLoader.
     */
    @Override
    public ModelLoader build(final MultiModelLoaderFactory multiFactory) {
        return new UriModelLoader(
                multiFactory.build(GlideUrl.class, InputStream.class),
                1);
    }

    @Override
    public void teardown() {
    }

    /**
     * Returns a new DefaultViewModel for whatever class is requested; the class argument is not
     * consulted.
     */
    @Override
    public ViewModel create(final Class aModelClass) {
        return new DefaultViewModel();
    }

    @Override
    public void update(final byte[] bytes, final Object obj, final MessageDigest messageDigest) {
    }

    @Override
    public void onResponse(JSONObject obj) {

    }

    /**
     * GET_SIGNATURES makes the package manager fill the signatures array; an unknown package name
     * raises NameNotFoundException.
     */
    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }

    /**
     * 发送请求；首次失败或响应内容为空时，按降级参数再请求一次。
     */
    public static LocationClient executeWithRetry(final HttpRequest aRequest)
            throws InvalidParamException {
        final boolean routeHint = aRequest.routeHint;
        checkUrl(aRequest);
        // Mode 2 when the caller set routeHint, 1 otherwise.
        aRequest.setMode(routeHint ? 2 : 1);

        // The first attempt is made only for excluded hosts. For any other host, control goes
        // straight to the second attempt with firstFailed false and no elapsed time.
        final boolean hint = isExcluded(aRequest);

        boolean firstFailed;

        long start;

        LocationClient resp = null;

        if (hint) {
            boolean enableHttpSuffix;
            checkUrl(aRequest);
            try {
                if (isExcluded(aRequest)) {
                    final String endPoint = aRequest.getEndpoint();
                    // After a failed first attempt, a second one is allowed only when the URL
                    // differs from the endpoint, the type is not 5 and Platform.fallbackEnabled is
                    // set. Any error while deciding also allows it.
                    enableHttpSuffix = !(aRequest.getUrl().equals(endPoint)
                            || aRequest.type == 5 || !Platform.fallbackEnabled);
                } else {
                    enableHttpSuffix = true;
                }
            } catch (Throwable throwable) {
                enableHttpSuffix = true;
            }
            start = 0;
            try {
                start = SystemClock.elapsedRealtime();
                int shrinkCode;
                // Code 5 for type 4, code 2 for type 5 or when no second attempt is allowed, code
                // 1 otherwise.
                if (aRequest.type == 4) {
                    shrinkCode = 5;
                } else if (aRequest.type == 5 || !enableHttpSuffix) {
                    shrinkCode = 2;
                } else {
                    shrinkCode = 1;
                }
                int rebuild;
                try {
                    checkUrl(aRequest);
                    rebuild = aRequest.timeout;
                    int cap = Platform.timeoutCap;
                    // The timeout is capped at Platform.timeoutCap only when a second attempt is
                    // possible and the type is neither 4 nor 5. For example, a timeout of 10000
                    // with a cap of 4000 gives 4000.
                    if (aRequest.type != 4 && aRequest.type != 5 && rebuild >= cap && enableHttpSuffix) {
                        rebuild = cap;
                    }
                } catch (Throwable ignored) {
                    // 5000 ms is used if reading the timeout throws.
                    rebuild = 5000;
                }
                resp = doRequest(aRequest, shrinkCode, rebuild);
                firstFailed = false;
            } catch (final InvalidParamException e) {
                // A code 21 failure on a type 2 request, or any failure when no second attempt is
                // allowed, is rethrown to the caller. Otherwise the failure is recorded and the
                // second attempt runs.
                if (e.code == 21 && aRequest.type == 2) {
                    throw e;
                }
                if (!enableHttpSuffix) {
                    throw e;
                }
                firstFailed = true;
            }
        } else {
            firstFailed = false;
            start = 0;
        }

        // A response counts only if its body is a non-empty byte array; an empty body leads to the
        // second attempt just as a failure does.
        if (resp != null) {
            final byte[] body = (byte[]) resp.body;
            if (body != null && body.length > 0) {
                return resp;
            }
        }
        int shrinkCode;
        // The second attempt's code reflects the first: 6 or 7 for type 4, 3 or 4 for other types.
        // The lower value follows a failure; the higher one follows a skipped first attempt or an
        // empty body.
        if (aRequest.type == 4) {
            shrinkCode = firstFailed ? 6 : 7;
        } else
            shrinkCode = firstFailed ? 3 : 4;

        int rebuild = 5000;
        try {
            checkUrl(aRequest);
            // Time spent on the first attempt in ms, or 0 when no first attempt was made.
            final long end = start == 0 ? 0 : (SystemClock.elapsedRealtime() - start);
            rebuild = aRequest.timeout;
            if (!(aRequest.type == 4 || aRequest.type == 5)) {
                // For types other than 4 and 5, the second attempt gets the remaining budget if at
                // least 1000 ms are left, else the smaller of 1000 and the full timeout. With a
                // timeout of 8000, using 3000 leaves 5000. Using 7500 leaves 500, so 1000 is used
                // instead. With no first attempt the full 8000 is used. Types 4 and 5 keep their
                // full timeout.
                final long delta = rebuild - end;
                if (end < rebuild && delta >= 1000)
                    rebuild = (int) delta;
                else
                    rebuild = Math.min(1000, rebuild);
            }
        } catch (Throwable ignored) {
        }
        // This response is returned even if its body is empty, and its exceptions propagate to the
        // caller.
        resp = doRequest(aRequest, shrinkCode, rebuild);

        return resp;
    }

    /**
     * Writes the attempt's code and third argument onto the request itself; executeWithRetry
     * passes its computed timeout as peerIp, so afterwards the request reflects the last attempt.
     * InvalidParamException passes through unchanged. Any other Throwable is printed and replaced
     * by an InvalidParamException with a generic message, so callers handle one exception type.
     */
    public static LocationClient doRequest(final HttpRequest aRequest, final int shrinkCode, final int peerIp)
            throws InvalidParamException {
        LocationClient resp;
        try {
            checkUrl(aRequest);
            aRequest.shrinkCode = shrinkCode;
            aRequest.peerIp = peerIp;
            resp = new HttpRequester().execute(aRequest);
        } catch (final InvalidParamException e) {
            throw e;
        } catch (final Throwable ignored) {
            ignored.printStackTrace();
            throw new InvalidParamException("未知的错误");
        }

        return resp;
    }

    public static void initInstance() {
        // Platform.init() runs before the assignment, so if it throws, defaultInstance stays null
        // and a later call tries again.
        if (defaultInstance == null) {
            CommonUtils location = new CommonUtils(20);
            Platform.init();
            defaultInstance = location;
        }
    }

    public static void registerNetworkCallback(Context context) {
        // Returns early unless DeviceUtils.check passes for the string StringCodec.decode yields;
        // this runs before the null-context test.
        if (!(DeviceUtils.check(context, StringCodec.decode("AYW5kcm9pZC5wZXJtaXNzaW9uLkFDQ0VTU19ORVRXT1JLX1NUQVRF"))))
            return;
        // A non-null manager means a callback is already registered, so repeat calls do nothing.
        if (null == context
                || null != connectivityManager) {
            return;
        }
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return;
        }
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        wifiRequest = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_MMS).addCapability(
                NetworkCapabilities.NET_CAPABILITY_SUPL).build();
        connectivityManager.registerNetworkCallback(wifiRequest, new NetworkMonitor(0));
    }

    public static void registerCellularCallback(Context context) {
        // Same guard order as registerNetworkCallback, but the check goes through AppInfo.check
        // and the state lives in the cellular fields.
        if (!(AppInfo.check(context, StringCodec.decode("AYW5kcm9pZC5wZXJtaXNzaW9uLkFDQ0VTU19ORVRXT1JLX1NUQVRF"))))
            return;
        if (null == context
                || null != cellularManager) {
            return;
        }
        cellularManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cellularManager) {
            return;
        }
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Several addTransportType calls match a network that has any one of those transports, so
        // this covers internet-capable Wi-Fi or cellular networks.
        cellularRequest = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(
                NetworkCapabilities.TRANSPORT_WIFI).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
        cellularManager.registerNetworkCallback(cellularRequest, new NetworkMonitor(1));
    }

    /**
     * 判断请求的主机（优先使用指定的主机）是否被排除；地址为空时返回 false，出错时返回 true。
     */
    public static boolean isExcluded(final HttpRequest aRequest) throws InvalidParamException {
        // Kept outside the try, so an empty URL throws instead of being reported as excluded.
        checkUrl(aRequest);
        try {
            final String url = aRequest.getEndpoint();

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            // Parsed before the override is looked at, so a malformed endpoint lands in the catch
            // and yields true even when a host override is set.
            final String server = new URL(url).getHost();

            boolean exclude = false;

            // A non-empty override replaces the endpoint's host in the Platform.isExcludedHost
            // lookup.
            if (!TextUtils.isEmpty(aRequest.getHostOverride())) {
                exclude = Platform.isExcludedHost(aRequest.getHostOverride());
            } else {
                exclude = Platform.isExcludedHost(server);
            }

            return exclude;
        } catch (final Throwable ignored) {
            return true;
        }

    }


    /**
     * 读取日历项样式资源，styleResId 不能为 0。
     */
    public static CommonUtils fromStyle(Context context, int styleResId) {
        Preconditions.checkArgument(
                styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
        int[] attrs = com.google.android.material.R.styleable.MaterialCalendarItem;
        TypedArray styledAttributes = context.obtainStyledAttributes(styleResId, attrs);
        // Indices 2, 0, 1 and 3 give the top, left, right and bottom insets, each 0 when absent.
        int insetTop = styledAttributes.getDimensionPixelOffset(2, 0);
        int insetLeft = styledAttributes.getDimensionPixelOffset(0, 0);
        int insetRight = styledAttributes.getDimensionPixelOffset(1, 0);
        int insetBottom = styledAttributes.getDimensionPixelOffset(3, 0);
        Rect insets = new Rect(insetLeft, insetTop, insetRight, insetBottom);
        MaterialResources.getColorStateList(context, styledAttributes, 4);
        MaterialResources.getColorStateList(context, styledAttributes, 9);
        MaterialResources.getColorStateList(context, styledAttributes, 7);
        styledAttributes.getDimensionPixelSize(8, 0);
        int itemShapeAppearance = styledAttributes.getResourceId(5, 0);
        int itemShapeAppearanceOverlay = styledAttributes.getResourceId(6, 0);
        ShapeAppearanceModel
                .builder(context, itemShapeAppearance, itemShapeAppearanceOverlay)
                .build();
        // Recycling here is fine because the insets were already copied into the Rect, which the
        // checks below read.
        styledAttributes.recycle();
        CommonUtils style = new CommonUtils(8);
        // A negative inset from the style raises IllegalArgumentException after the TypedArray has
        // already been released.
        Preconditions.checkArgumentNonnegative(insets.left);
        Preconditions.checkArgumentNonnegative(insets.top);
        Preconditions.checkArgumentNonnegative(insets.right);
        Preconditions.checkArgumentNonnegative(insets.bottom);
        return style;
    }

    /**
     * Returns a Path holding one straight segment from (x1, y1) to (x2, y2).
     */
    public static Path makeLine(float x1, float y1, float x2, float y2) {
        Path divider = new Path();
        divider.moveTo(x1, y1);
        divider.lineTo(x2, y2);
        return divider;
    }

    /**
     * Deletes whole emoji spans near a collapsed cursor. It widens the cursor by limitLeft before
     * and limitRight after, grows that range to the full extent of every EmojiSpan found in it,
     * and deletes the range inside one batch edit. It returns false and changes nothing for a null
     * editable, negative limits, no cursor, a non-empty selection, an unpaired surrogate met while
     * walking (escapeEmoji mode) or no EmojiSpan in range.
     */
    public static boolean deleteEmojiAt(
            InputConnection inputConnection,
            Editable editable,
            int limitLeft,
            int limitRight,
            boolean escapeEmoji) {
        if (editable == null || limitLeft < 0 || limitRight < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        int start;
        int end;
        // With escapeEmoji the limits count code points, so a surrogate pair counts once;
        // otherwise they count chars.
        if (escapeEmoji) {
            int length = editable.length();

            // 向前按码点数查找删除起点，遇到不成对的代理字符时为 -1
            start = -1;
            int remaining = Math.max(limitLeft, 0);
            if (selectionStart >= 0 && length >= selectionStart && remaining >= 0) {
                // Example: "a" followed by an emoji stored as a surrogate pair (length 3), cursor
                // 3, limitLeft 1. Index 2 is a low surrogate, so a high one is expected; index 1
                // is high, remaining drops to 0, and start becomes 1.
                int index = selectionStart;
                boolean expectHigh = false;
                while (true) {
                    if (remaining == 0) {
                        start = index;
                        break;
                    }
                    index--;
                    // Running past the start clamps to 0, unless a low surrogate is still waiting
                    // for its high half, which leaves start at -1.
                    if (index < 0) {
                        if (!expectHigh) {
                            start = 0;
                        }
                        break;
                    }
                    char c = editable.charAt(index);
                    if (expectHigh) {
                        if (!Character.isHighSurrogate(c)) {
                            break;
                        }
                        remaining--;
                        expectHigh = false;
                    } else if (!Character.isSurrogate(c)) {
                        remaining--;
                    } else if (Character.isHighSurrogate(c)) {
                        break;
                    } else {
                        expectHigh = true;
                    }
                }
            }

            // 向后按码点数查找删除终点，遇到不成对的代理字符时为 -1
            end = -1;
            remaining = Math.max(limitRight, 0);
            if (selectionEnd >= 0 && length >= selectionEnd && remaining >= 0) {
                int index = selectionEnd;
                boolean expectLow = false;
                while (true) {
                    if (remaining == 0) {
                        end = index;
                        break;
                    }
                    // Reaching the end clamps to the length, unless a high surrogate still lacks
                    // its low half.
                    if (index >= length) {
                        if (!expectLow) {
                            end = length;
                        }
                        break;
                    }
                    char c = editable.charAt(index);
                    if (expectLow) {
                        if (!Character.isLowSurrogate(c)) {
                            break;
                        }
                        remaining--;
                        index++;
                        expectLow = false;
                    } else if (!Character.isSurrogate(c)) {
                        remaining--;
                        index++;
                    } else if (Character.isLowSurrogate(c)) {
                        break;
                    } else {
                        index++;
                        expectLow = true;
                    }
                }
            }

            if (start == -1 || end == -1) {
                return false;
            }
        } else {
            // Char-based window clamped to the text; cursor 7 with limits 1 and 0 gives [6, 7].
            start = Math.max(selectionStart - limitLeft, 0);
            end = Math.min(selectionEnd + limitRight, editable.length());
        }

        EmojiSpan[] emojiSpans = editable.getSpans(start, end, EmojiSpan.class);
        if (emojiSpans == null || emojiSpans.length == 0) {
            return false;
        }

        // Each span can only widen the range, so an emoji partly inside the window is removed
        // whole; a span [5, 7) with window [6, 7] gives [5, 7].
        for (EmojiSpan emojiSpan : emojiSpans) {
            int spanStart = editable.getSpanStart(emojiSpan);
            int spanEnd = editable.getSpanEnd(emojiSpan);
            start = Math.min(spanStart, start);
            end = Math.max(spanEnd, end);
        }

        // getSpanStart and getSpanEnd return -1 for a span that is not attached; the clamps keep
        // the range inside the text.
        int deleteStart = Math.max(start, 0);
        int deleteEnd = Math.min(end, editable.length());

        // The batch edit groups the deletion into one change for the input method; inputConnection
        // must be non-null once a span has been found.
        inputConnection.beginBatchEdit();
        editable.delete(deleteStart, deleteEnd);
        inputConnection.endBatchEdit();
        return true;
    }

    /**
     * Creates the shared instance with tag 0 on the first call and returns that same instance
     * afterwards.
     */
    public static CommonUtils getInstance() {
        if (sharedInstance == null) {
            synchronized (CommonUtils.class) {
                CommonUtils location = new CommonUtils(0);
                sharedInstance = location;
            }
        }
        return sharedInstance;
    }

    @Override
    public void onMessage(int i, Serializable obj) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void setupRetriever(MediaMetadataRetriever retriever, Object data) {
        // The data must be an AssetFileDescriptor; passing its start offset and length limits the
        // retriever to the asset's region of the underlying file.
        AssetFileDescriptor descriptor = (AssetFileDescriptor) data;
        retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
    }
}

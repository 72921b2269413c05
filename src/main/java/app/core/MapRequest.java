/*
 * Adapts a WebResourceHolder to BaseRequest. The holder's d gives the URL and e its extra headers,
 * and a result holder's c header map and b body bytes become an HttpResult. getHeaders builds
 * default headers plus encoded device info, copies the request's own headers over them, and
 * records any Content-Encoding it sees. convertHeaders writes that recorded value into response
 * headers, so it stays null until getHeaders has run. execute only goes to the network when a
 * cache entry exists.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import app.location.CrashLogger;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 请求接口
 *
 */
public final class MapRequest extends BaseRequest {
	public final WebResourceHolder request;
	/**
	 * Set in getHeaders and read in convertHeaders.
	 */
	public String requestContentEncoding = null;

	public MapRequest(Context context, WebResourceHolder request) {
		super(context,request);
		this.request = request;
		this.allowCache = true;
		this.shouldRetry = false;
	}

	@Override
	public Map getHeaders() {
		CacheSource data = CacheHolder.getSdkInfo();
		String sdkversion = data != null ? data.version : null;
		Hashtable headers = new Hashtable(16);
		headers.put("User-Agent", MapConfig.sdkVersion);
		headers.put("Accept-Encoding", "gzip");
		Locale locale = Locale.US;
		// If no SDK info is cached, the string concatenation yields "sdkversion=null".
		headers.put("platinfo", "platform=Android&sdkversion=" + sdkversion + "&product=3dmap-lite");
		Context context = this.context;
		String str = null;
		// If collecting or encrypting device info fails, the error is logged and X-INFO is left
		// out.
		try {
			byte[] enData = DeviceUtils.encryptDeviceInfo(DeviceUtils.collectDeviceInfo(context, false));
			str = ResponseEncoder.encode(enData);
		} catch (Throwable th) {
			CrashLogger.logException("CI", "gCXi", th);
		}
		if (str != null) {
			headers.put("X-INFO", str);
		}
		headers.put("key", AppInfo.getKey(this.context));
		headers.put("logversion", "2.1");
		Map reqHeaders = (Map) this.request.e;
		if (reqHeaders != null) {
			// Request headers are added after the defaults, so a caller's "User-Agent" replaces
			// the default one.
			for (String k : (Set<String>) reqHeaders.keySet()) {
				String v = (String) reqHeaders.get(k);
				// Hashtable rejects null keys and values, so those pairs are skipped.
				if (k != null && v != null) {
					headers.put(k, v);
					// This is a case-sensitive substring test, so any key containing
					// "Content-Encoding" is recorded.
					if (k.contains("Content-Encoding")) {
						requestContentEncoding = (String) reqHeaders.get(k);
					}
				}
			}
		}
		return headers;
	}

	@Override
	public String getUrl() {
		return ((Uri) this.request.d).toString();
	}

	@Override
	public Object parseNetworkResponse(WebResourceHolder result) {
		HttpResult respData = null;
		if (result != null) {
			try {
				HashMap headers = this.convertHeaders((Map)result.c);
				String contentType = getHeaderValue((Map)result.c, "Content-Type");
				String contentEncoding = getHeaderValue((Map)result.c, "Content-Encoding");
				CachedResponse cachedResponse = new CachedResponse(contentType,contentEncoding,new ByteArrayInputStream((byte[]) result.b));
				cachedResponse.setResponseHeaders(headers);
				// Every parsed result is marked 200 "OK" whatever the holder held.
				cachedResponse.statusCode = 200;
				cachedResponse.statusMessage = "OK";
				respData = new HttpResult(cachedResponse, (byte[]) result.b);
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
		return respData;
	}

	@Override
	public Object parseErrorData(byte[] errorData) {
		return null;
	}

	public HashMap convertHeaders(Map headers) {
		HashMap td = new HashMap();
		if (headers != null) {
			for (Object o : headers.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				// Every Content-Type entry is left out; other entries with a non-null key are
				// kept.
				if (entry.getKey() != null && (entry.getKey() == null || !((String) entry.getKey()).equals("Content-Type"))) {
					List value = (List) entry.getValue();
					StringBuilder sb = new StringBuilder();
					// Multiple values are joined with commas, e.g. ["a","b"] gives "a,b".
					if (value.size() == 1) {
						sb.append((String) value.get(0));
					} else {
						int count = 0;
						Iterator iterator = value.iterator();
						while (iterator.hasNext()) {
							sb.append((String) iterator.next());
							if (++count != value.size()) {
								sb.append(",");
							}
						}
					}
					td.put(entry.getKey(), sb.toString());
				}
			}
		}
		// This replaces any response Content-Encoding with the request's value, which may be null.
		td.put("Content-Encoding",requestContentEncoding);
		// For the two URL fragments below, gzip is forced over the request's value.
		if(getUrl().contains("vdata") || getUrl().contains("webapi.amap.com/maps")){
			td.put("Content-Encoding","gzip");
		}
		return td;
	}


	public HttpResult execute() throws RequestException {
		HttpResult result = null;
		// Without a cache entry, no request is made and null is returned.
		if (this.cacheEntry != null) {
			try {
				result = (HttpResult) this.performRequest();
			} catch (HttpStatusException e) {
				// A 304 becomes an HttpResult with no body stream, carrying the error's headers
				// and message; other status errors are reported and give null.
				if (304 == e.statusCode) {
					int code = e.statusCode;
					HashMap headers = this.convertHeaders(e.headers);
					String contentType = getHeaderValue(e.headers, "Content-Type");
					String contentEncoding = getHeaderValue(e.headers, "Content-Encoding");
					CachedResponse cachedResponse = new CachedResponse(contentType,contentEncoding,null);
					cachedResponse.setResponseHeaders(headers);
					cachedResponse.statusCode = code;
					cachedResponse.statusMessage = e.message;
					result = new HttpResult(cachedResponse);
				} else {
					CacheHolder.reportException(e);
				}
			} catch (RequestException e) {
				CacheHolder.reportException(e);
				// A RequestException is reported and then rethrown; any other Exception is only
				// reported, and null is returned.
				throw e;
			} catch (Exception e) {
				CacheHolder.reportException(e);
			}
		}
		return result;
	}


	/**
	 * Returns the first entry whose key matches exactly and case-sensitively, with its values
	 * joined by commas. An empty list gives "". A null map or no match gives null.
	 */
	public static String getHeaderValue(Map headers, String key) {
		if (headers == null) {
			return null;
		}
		for (Object o : headers.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			if (entry.getKey() != null && (entry.getKey() == null || ((String) entry.getKey()).equals(key))) {
				List value = (List) entry.getValue();
				StringBuilder sb = new StringBuilder();
				int sized;

				if (1 == value.size()) {
					sb.append((String) value.get(0));
				} else {
					Iterator<String> values = value.iterator();
					sized = 0;
					while (values.hasNext()) {
						sb.append(values.next());
						++sized;
						if (sized != value.size()) {
							sb.append(",");
						}
					}
				}
				return sb.toString();
			}
		}
		return null;
	}
}

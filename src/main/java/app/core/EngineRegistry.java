/*
 * Keeps one EngineRegistry per SdkInfo key in the shared RegistryHolder.engines map, creating and
 * storing it on first request. A null SdkInfo or an empty key returns null instead.
 */
package app.core;

import android.text.TextUtils;

import app.misc.RequestHelper;
import app.ui2.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public final class EngineRegistry {	
	public static EngineRegistry getOrCreate(SdkInfo sdkInfo) {
		if(sdkInfo == null || TextUtils.isEmpty(sdkInfo.getKey())) {
			return null;
		}
		HashMap<String, EngineRegistry> map1 = RegistryHolder.engines;
		if (map1.get(sdkInfo.getKey()) == null ) {
			String key = sdkInfo.getKey();
			EngineRegistry engineRegistry = new EngineRegistry();
			new ArrayList<String>();
			new Vector<>();
			new Vector<>();
			new RequestHelper(engineRegistry);
			new CommonUtils(engineRegistry);
			map1.put(key, engineRegistry);
		}
		// Reads back from the map, so repeated calls with the same key return the same instance.
		return map1.get(sdkInfo.getKey());
	}
}

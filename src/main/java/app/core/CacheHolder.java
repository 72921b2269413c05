/*
 * getSdkInfo reads MapConfig.delegate on every call and builds a new CacheSource from its name and
 * version, so a change to the delegate shows on the next call. reportException files errors with
 * ErrorReporter.
 */
package app.core;

import java.util.HashMap;

/**
 * The map code's shared cache and the SDK info its requests send: getSdkInfo gives the name and
 * version of the SDK info set in MapConfig.delegate, or null while none is set; reportException
 * logs a failed request.
 */
public final class CacheHolder {
    public static final HashMap cache = new HashMap();

    private CacheHolder() {
    }

    public static CacheSource getSdkInfo() {
        SdkInfo info = MapConfig.delegate;
        return info == null ? null : new CacheSource(info.name, info.version);
    }

    public static void reportException(Throwable error) {
        ErrorReporter.report("MapRequest", "makeRequest", error);
    }
}

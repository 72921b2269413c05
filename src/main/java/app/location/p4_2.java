/*
 * Builds the app's identity string from its first signing certificate and its package name; a
 * failed lookup is logged and leaves the fingerprint part empty instead of throwing.
 */
package app.location;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * App identity for the SDK's auth messages: E gives the SHA-1 of the app's signing certificate
 * as colon-separated hex, then ";" and the package name ("" parts when unknown).
 */
public final class p4_2 {
    public static String E(Context context) {
        String sha1 = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signature is hashed; a missing or empty array leaves the
                // fingerprint empty.
                byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    if (i > 0) {
                        builder.append(':');
                    }
                    // Each byte becomes two upper-case hex digits, e.g. 0x0A prints as "0A", so
                    // the 20-byte SHA-1 gives 59 characters.
                    builder.append(String.format("%02X", digest[i] & 0xff));
                }
                sha1 = builder.toString();
            }
        } catch (Throwable e) {
            Logger.error("p4", "E", e);
        }
        // The context must be non-null, since this call is outside the try.
        return sha1 + ";" + context.getPackageName();
    }
}

/*
 * Produces MD5 hex digests of text for the location service.
 */
package app.location;

import java.security.MessageDigest;

/**
 * String helpers of the location service: digest gives the MD5 of the text in lower-case hex, or
 * null for null text.
 */
public final class Strings {
    public static String digest(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte into 0 to 255, so each byte prints as
                // exactly two digits, 32 characters in all.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // A failure also yields null, as null input does.
            return null;
        }
    }
}

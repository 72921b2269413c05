/*
 * Text utilities for request summaries: a StringBuilder seeded with text, and the names of degrade
 * types 1 to 7.
 */
package app.text;

/**
 * Small text helpers for building request summaries.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /** A builder that starts with text. */
    public static StringBuilder builderOf(String text) {
        // StringBuilder(null) throws, so text must be non-null.
        return new StringBuilder(text);
    }

    /** The name of a request's degrade type, as RequestInfo prints it; outside 1 to 7 it is "null". */
    public static String typeName(int degradeType) {
        switch (degradeType) {
            case 1:
                return "FIRST_NONDEGRADE";
            case 2:
                return "NEVER_GRADE";
            case 3:
                return "DEGRADE_BYERROR";
            case 4:
                return "DEGRADE_ONLY";
            case 5:
                return "FIX_NONDEGRADE";
            case 6:
                return "FIX_DEGRADE_BYERROR";
            case 7:
                return "FIX_DEGRADE_ONLY";
            default:
                // The word "null" comes back as text, never as a null reference, so callers can
                // append it.
                return "null";
        }
    }
}

/*
 * Maps stored privacy states to report values; the three public methods share one mapping, so each
 * state converts the same way.
 */
package app.location;

/**
 * The values the location SDK's privacy report sends for each stored state (3 yes, 1 no,
 * 2 unknown): 1 for yes, 0 for no, -1 for unknown.
 */
public final class PrivacyStates {
    private PrivacyStates() {
    }

    /** Whether the privacy policy names the SDK. */
    public static int contained(int state) {
        return value(state);
    }

    /** Whether the privacy policy was shown. */
    public static int shown(int state) {
        return value(state);
    }

    /** Whether the user agreed to the privacy policy. */
    public static int agreed(int state) {
        return value(state);
    }

    private static int value(int state) {
        if (state == 3) {
            return 1;
        }
        // State 1 gives 0; every other value, 2 or anything unexpected, gives -1.
        return state == 1 ? 0 : -1;
    }
}

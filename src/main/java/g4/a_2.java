package g4;

/**
 * The values the location SDK's privacy report sends for each stored state (3 yes, 1 no,
 * 2 unknown): 1 for yes, 0 for no, -1 for unknown.
 */
public final class a_2 {
    private a_2() {
    }

    /** Whether the privacy policy names the SDK. */
    public static int f(int state) {
        return value(state);
    }

    /** Whether the privacy policy was shown. */
    public static int g(int state) {
        return value(state);
    }

    /** Whether the user agreed to the privacy policy. */
    public static int e(int state) {
        return value(state);
    }

    private static int value(int state) {
        if (state == 3) {
            return 1;
        }
        return state == 1 ? 0 : -1;
    }
}

package g4;

/**
 * String joins the dialogs use for their titles.
 */
public final class StringConcat {
    private StringConcat() {
    }

    /** Appends both parts to the builder and returns the builder's text. */
    public static String append(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /** Returns the two parts one after the other. */
    public static String join(String first, String second) {
        return first + second;
    }
}

/*
 * Static helpers that seed StringBuilders; newBuilder and the one-argument create only call
 * builder.
 */
package text;

/** Builders that start with some text, and the text of a request's degrade type. */
public final class StringBuilderFactory {
    private StringBuilderFactory() {
    }

    public static StringBuilder builder(String text) {
        // String.valueOf keeps null from failing: builder(null) starts with the text "null", and
        // so does create(text, null) at its end.
        return new StringBuilder(String.valueOf(text));
    }

    public static StringBuilder newBuilder(String text) {
        return builder(text);
    }

    public static StringBuilder create(String text) {
        return builder(text);
    }

    public static StringBuilder create(String text, String more) {
        return builder(text).append(more);
    }

    /** The code of a request's degrade type (1 to 7, as TextHelper.typeName names them); other values give 0. */
    public static int toCode(int degradeType) {
        // For example, 5 gives 5, while 0, 8 or -1 give 0.
        return degradeType >= 1 && degradeType <= 7 ? degradeType : 0;
    }
}

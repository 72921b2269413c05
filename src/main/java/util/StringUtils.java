/*
 * Static string and UI helpers; each does one step, and they share no state.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.List;

/**
 * The app's small shared steps: joining texts, a subtitle "user@community", a custom action bar,
 * a key with its label, and starting a screen.
 */
public final class StringUtils {
    private StringUtils() {
    }

    // ---- joining texts ----

    public static String concat(String a, String b) {
        // Java's + turns a null into "null", so concat(null, "x") is "nullx"; the other plain
        // joins behave the same.
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(StringBuilder sb, Object value, String end) {
        // sb keeps the appended value and end, and the result is its whole content. For example,
        // sb "a=" with value 3 and end "&" gives "a=3&".
        return sb.append(value).append(end).toString();
    }

    public static String appendAndBuild(StringBuilder sb, Object value, String end) {
        return concat(sb, value, end);
    }

    public static String join(String a, String b) {
        return a + b;
    }

    public static String join(String a, String separator, String b) {
        return a + separator + b;
    }

    public static String withTitle(String text, String title) {
        return text + title;
    }

    public static String appendMark(String text, String mark) {
        return text + mark;
    }

    public static String appendUnit(String text, String unit) {
        return text + unit;
    }

    /** A query parameter: name then value, e.g. ("p=", 11) gives "p=11". */
    public static String appendParam(int value, String name) {
        // The arguments are value first, then name, but the result puts name first.
        return name + value;
    }

    /** text followed by suffix; a null text counts as "". */
    public static String nullToDefault(String text, String suffix) {
        // Only text is guarded: (null, "km") gives "km", but a null suffix still appends "null".
        return (text == null ? "" : text) + suffix;
    }

    // ---- "a@b" into a view ----

    public static void setJoinedText(String a, String separator, String b, TextView view) {
        // The joined text replaces what the view showed; ("user", "@", "community") shows
        // user@community.
        view.setText(a + separator + b);
    }

    // ---- custom action bar ----

    /**
     * Replaces the action bar's content with layoutId: elevation as given, the title shown or
     * not, and the custom view on. Returns the custom view.
     */
    public static View setCustomView(ActionBar actionBar, float elevation, boolean showTitle, int layoutId) {
        actionBar.setElevation(elevation);
        actionBar.setDisplayShowTitleEnabled(showTitle);
        // Custom display is switched on before the view is set, and getCustomView then returns the
        // view inflated from layoutId.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(layoutId);
        return actionBar.getCustomView();
    }

    // ---- lists and screens ----

    /** Adds key to keys and the text labelRes to labels. */
    public static void addKeyAndLabel(List keys, String key, Resources resources, int labelRes, List labels) {
        // Keys and labels are added in step, so index i of one matches index i of the other as
        // long as both lists start aligned.
        keys.add(key);
        labels.add(resources.getString(labelRes));
    }

    /** Opens the screen cls. */
    public static void launch(Context context, Class<?> cls) {
        // A plain Intent for cls, with no extras or flags.
        context.startActivity(new Intent(context, cls));
    }
}

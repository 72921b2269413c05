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
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(StringBuilder sb, Object value, String end) {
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
        return name + value;
    }

    /** text followed by suffix; a null text counts as "". */
    public static String nullToDefault(String text, String suffix) {
        return (text == null ? "" : text) + suffix;
    }

    // ---- "a@b" into a view ----

    public static void setJoinedText(String a, String separator, String b, TextView view) {
        view.setText(a + separator + b);
    }

    public static void setLabel(String a, String separator, String b, TextView view) {
        setJoinedText(a, separator, b, view);
    }

    public static void setLabeledText(String a, String separator, String b, TextView view) {
        setJoinedText(a, separator, b, view);
    }

    public static void setUserLabel(String a, String separator, String b, TextView view) {
        setJoinedText(a, separator, b, view);
    }

    public static void setSubTitle(String a, String separator, String b, TextView view) {
        setJoinedText(a, separator, b, view);
    }

    public static void setSubtitle(String a, String separator, String b, TextView view) {
        setJoinedText(a, separator, b, view);
    }

    public static void setSubtitleText(String a, String separator, String b, TextView view) {
        setJoinedText(a, separator, b, view);
    }

    public static void bindSubtitle(String a, String separator, String b, TextView view) {
        setJoinedText(a, separator, b, view);
    }

    public static void setConcatText(String a, String separator, String b, TextView view) {
        setJoinedText(a, separator, b, view);
    }

    // ---- custom action bar ----

    /**
     * Replaces the action bar's content with layoutId: elevation as given, the title shown or
     * not, and the custom view on. Returns the custom view.
     */
    public static View setCustomView(ActionBar actionBar, float elevation, boolean showTitle, int layoutId) {
        actionBar.setElevation(elevation);
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(layoutId);
        return actionBar.getCustomView();
    }

    public static View createActionBarView(ActionBar actionBar, float elevation, boolean showTitle, int layoutId) {
        return setCustomView(actionBar, elevation, showTitle, layoutId);
    }

    public static View inflateActionBar(ActionBar actionBar, float elevation, boolean showTitle, int layoutId) {
        return setCustomView(actionBar, elevation, showTitle, layoutId);
    }

    public static View inflateActionBarView(ActionBar actionBar, float elevation, boolean showTitle, int layoutId) {
        return setCustomView(actionBar, elevation, showTitle, layoutId);
    }

    public static View inflateCustomView(ActionBar actionBar, float elevation, boolean showTitle, int layoutId) {
        return setCustomView(actionBar, elevation, showTitle, layoutId);
    }

    public static View initActionBar(ActionBar actionBar, float elevation, boolean showTitle, int layoutId) {
        return setCustomView(actionBar, elevation, showTitle, layoutId);
    }

    public static View setupActionBar(ActionBar actionBar, float elevation, boolean showTitle, int layoutId) {
        return setCustomView(actionBar, elevation, showTitle, layoutId);
    }

    public static View setupCustomActionBar(ActionBar actionBar, float elevation, boolean showTitle, int layoutId) {
        return setCustomView(actionBar, elevation, showTitle, layoutId);
    }

    public static View setupCustomView(ActionBar actionBar, float elevation, boolean showTitle, int layoutId) {
        return setCustomView(actionBar, elevation, showTitle, layoutId);
    }

    public static View showCustomActionBar(ActionBar actionBar, float elevation, boolean showTitle, int layoutId) {
        return setCustomView(actionBar, elevation, showTitle, layoutId);
    }

    // ---- lists and screens ----

    /** Adds key to keys and the text labelRes to labels. */
    public static void addKeyAndLabel(List keys, String key, Resources resources, int labelRes, List labels) {
        keys.add(key);
        labels.add(resources.getString(labelRes));
    }

    public static void addOption(List keys, String key, Resources resources, int labelRes, List labels) {
        addKeyAndLabel(keys, key, resources, labelRes, labels);
    }

    public static void addSortOption(List keys, String key, Resources resources, int labelRes, List labels) {
        addKeyAndLabel(keys, key, resources, labelRes, labels);
    }

    /** Opens the screen cls. */
    public static void launch(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}

/*
 * Input filter that rejects any inserted text that does not fully match the UnitDialog's
 * digitPattern. Returning "" drops the insertion, and returning null accepts it unchanged.
 */
package app.ui2;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;

public final class PatternInputFilter implements InputFilter {
    public final UnitDialog validator;

    public PatternInputFilter(final UnitDialog v) {
        validator = v;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The whole source is matched, not just start to end, and the existing text in dest is
        // ignored, so each inserted chunk is judged on its own.
        final Matcher matcher = validator.digitPattern.matcher(source);
        if (!matcher.matches()) {// 不匹配
            return "";
        } else return null;
    }
}

/*
 * Shows a label built from an optional prefix, content and suffix, each in its own color. The
 * values come from XML attributes in the constructor or from the setters, and each setter calls
 * rebuildText to redraw.
 */
package com.dradevex.cims;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui2.AttributeIds;

public class TextViewEx extends AppCompatTextView {

    /**
     * A reused scratch buffer that rebuildText empties after each use.
     */
    public SpannableStringBuilder builder;
    public String prefix;
    public String suffix;
    public String content;
    public int prefixColor;
    public int suffixColor;
    public int contentColor;

    public TextViewEx(
        Context context,
        AttributeSet attrs
    ) {
        super(context, attrs);
        if (isInEditMode())
            return;

        // With null attrs nothing is built here, and all three colors stay 0 until a setter
        // changes them.
        if (attrs != null) {
            // Index map into AttributeIds.colorAttrIds: 0 content, 1 content color, 2 prefix, 3
            // prefix color, 4 suffix, 5 suffix color. Any color missing from the XML falls back to
            // the current text color.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttributeIds.colorAttrIds);
            prefix = typedArray.getString(2);
            content = typedArray.getString(0);
            suffix = typedArray.getString(4);
            prefixColor = typedArray.getColor(3, getCurrentTextColor());
            contentColor = typedArray.getColor(1, getCurrentTextColor());
            suffixColor = typedArray.getColor(5, getCurrentTextColor());
            typedArray.recycle();
            rebuildText();
        }
    }

    public final void rebuildText() {
        if (builder == null)
            builder = new SpannableStringBuilder();

        // Null or empty parts are skipped: prefix "¥", content "12" and a null suffix give "¥12"
        // in two colors.
        if (!TextUtils.isEmpty(prefix)) {
            SpannableString str = new SpannableString(prefix);
            str.setSpan(new ForegroundColorSpan(prefixColor), 0, prefix.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(str);
        }

        if (!TextUtils.isEmpty(content)) {
            SpannableString str = new SpannableString(content);
            str.setSpan(new ForegroundColorSpan(contentColor), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(str);
        }

        if (!TextUtils.isEmpty(suffix)) {
            SpannableString str = new SpannableString(suffix);
            str.setSpan(new ForegroundColorSpan(suffixColor), 0, suffix.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(str);
        }

        setText(builder);
        // Clearing after setText leaves the buffer empty, so the next rebuild does not append to
        // old text.
        builder.clear();
    }

    public void setContentText(String content) {
        this.content = content;
        rebuildText();
    }

    public void setContentTextColor(int color) {
        this.contentColor = color;
        rebuildText();
    }

    public void setPrefixText(String prefix) {
        this.prefix = prefix;
        rebuildText();
    }

    public void setPrefixTextColor(int color) {
        this.prefixColor = color;
        rebuildText();
    }

    public void setSuffixText(String suffix) {
        this.suffix = suffix;
        rebuildText();
    }

    public void setSuffixTextColor(int color) {
        this.suffixColor = color;
        rebuildText();
    }

	@Override
    public void setEnabled(boolean z) {
        super.setEnabled(z);
        // Disabled views are drawn at half opacity.
        if (z)
            setAlpha(1.0f);
        else
            setAlpha(0.5f);
    }

}

/*
 * Holds a single static ValueHolder whose value is an HttpsDecision, created once when the class
 * is first initialized.
 */
package app.core;

import android.text.TextUtils;

import app.location.ValueHolder;

public abstract class SharedConfig {
    public static final ValueHolder config;

    static {
        ValueHolder holder = new ValueHolder(1);
        holder.value = new HttpsDecision();
        // "HttpsDecisionUtil" contains letters, so isDigitsOnly returns false and setTag always
        // receives "HttpsDecisionUtil".
        ConfigLoader.setTag(TextUtils.isDigitsOnly("HttpsDecisionUtil") ? "SPUtil" : "HttpsDecisionUtil");
        config = holder;
    }
}

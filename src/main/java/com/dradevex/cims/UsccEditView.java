/*
 * An input field for an 18-character code whose last character is a check character. Input is
 * capped at 18 characters and passed through an AllowedCharFilter, and the check character is
 * appended once 17 characters are entered. On focus loss after an edit, the callback's activity
 * validates its code view and shakes it with any message.
 */
package com.dradevex.cims;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui2.AllowedCharFilter;
import app.ui2.AppUtils;
import app.ui2.JsonCallback4;
import app.ui2.ShopUpdateCallback;

public class UsccEditView extends EditTextEx implements TextWatcher, View.OnFocusChangeListener {

    public JsonCallback4 callback2;

    /**
     * An ordered symbol table: a character's position in it is its value, 0 to 30, in the weighted
     * sum.
     */
    public final List validChars = Arrays.asList(
        "0,1,2,3,4,5,6,7,8,9,A,B,C,D,E,F,G,H,J,K,L,M,N,P,Q,R,T,U,W,X,Y".split(",")
    );

    public UsccEditView(
        Context context,
        AttributeSet attrs
    ) {
        super(context, attrs);
        AllowedCharFilter filter = new AllowedCharFilter(this, 1);
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(18), filter});
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }

    @Override
    public final void beforeTextChanged(
        CharSequence s,
        int start,
        int count,
        int after
    ) {
        Log.d("输入", s.toString());
    }

    // 有效性检查（位数+逐位正则+校验位）
    public final String validate() {
        String code = getText().toString();

        String regex = "^[0-9A-Z]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(code);

        if (matcher.matches()) {
            // Returns the message when the code is not exactly 18 characters long or its last
            // character differs from the computed one.
            if (code.length() != 18 || !matcher.matches() || !computeCheckDigit(code).equals(code.substring(17, 18))) {
                return "不是有效的统一社会信用编码！";
            }
        }
        return null;
    }

    public final String computeCheckDigit(CharSequence code) {
        int sum = 0;
        int[] comIdxs = new int[]{1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};
        for (int i = 0; i < 17; i++) {
            String ch = String.valueOf(code.charAt(i));
            int idx = validChars.indexOf(ch);
            int ratio = comIdxs[i];
            sum += (idx * ratio);
        }

        // The result is validChars[(31 - sum % 31) % 31]. A sum of 62 leaves remainder 0 and gives
        // "0"; a remainder of 5 gives index 26, "T".
        return (String) validChars.get(((31 - (sum % 31)) != 31 ? (31 - (sum % 31)) : 0));
    }

    @Override
    public final void onFocusChange(
        View view,
        boolean hasFocus
    ) {
        super.onFocusChange(view, hasFocus);
        // Only a focus loss after the field was edited triggers validation.
        if (hasFocus || !edited)
            return;

        if (callback2 != null) {
            ShopUpdateCallback listener = (ShopUpdateCallback) this.callback2;
            ActivityShop activity = listener.activity;
            String msg = activity.usccView.validate();
            if (msg != null) {
                AppUtils.shakeWithMessage(activity.rootActivity, activity.usccView, msg);
            }
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The value is 17 when, for example, the 17th character is typed at the end (16 - 0 + 1).
        // The replacing setText then reports 0 - 17 + 18 = 1, so the nested call takes the else
        // branch.
        if ((start - lengthBefore + lengthAfter) == 17) {
            Log.d("提示", "已经输入" + text);
            setText(text + computeCheckDigit(text));
            setSelection(18);
        } else {
            int currLength = start - lengthBefore + lengthAfter;
            Log.d("提示", "已经输入" + currLength);
        }
    }

    public void setCallback(JsonCallback4 callback) {
        this.callback2 = callback;
    }
}

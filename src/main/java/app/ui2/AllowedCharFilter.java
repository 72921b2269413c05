/*
 * Rejects typed or pasted text when any of its characters is missing from the owning edit view's
 * validChars. Kind 0 casts the view to IDCardEditView and any other kind to UsccEditView. Android
 * calls filter for each edit: returning "" drops the whole insertion, and returning null keeps it
 * as typed.
 */
package app.ui2;

import android.text.InputFilter;
import android.text.Spanned;

import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.IDCardEditView;
import com.dradevex.cims.UsccEditView;

public final class AllowedCharFilter implements InputFilter {
    private final int kind;
    private final EditTextEx editText;

    public AllowedCharFilter(EditTextEx view, int kind) {
        this.kind = kind;
        this.editText = view;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) { //直接过滤内容
        // A view that does not match the kind given at construction fails here with a
        // ClassCastException.
        switch (kind) {
            case 0: {
                IDCardEditView e = (IDCardEditView) editText;
                // One bad character rejects the whole chunk. For example, pasting "12a" inserts
                // nothing when "a" is not in validChars, even though "1" and "2" are.
                for (int i = 0; i < source.toString().length(); i++) {
                    if (!e.validChars.contains(String.valueOf(source.charAt(i)))) {//其它字符就为空字符串
                        return "";
                    }
                }
            }
            break;
            default: {
                UsccEditView e = (UsccEditView) editText;
                for (int i = 0; i < source.toString().length(); i++) {
                    if (!e.validChars.contains(String.valueOf(source.charAt(i)))) {//其它字符就为空字符串
                        return "";
                    }
                }
            }
            break;
        }
        return null;//null表示保留原输入
    }


}

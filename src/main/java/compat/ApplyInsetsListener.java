package compat;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * The window-insets listener of the core library, which some handlers answer under the name
 * onApplyInsets; either form is what ViewCompat calls.
 */
public interface ApplyInsetsListener extends OnApplyWindowInsetsListener {
    default WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
        return insets;
    }

    @Override
    default WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return onApplyInsets(view, insets);
    }
}

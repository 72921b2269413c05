/*
 * A single-method callback that receives the loaded Typeface.
 */
package app.font;

import android.graphics.Typeface;

/** Told when the typeface it waits for has been loaded. */
public interface TypefaceListener {
    void onTypefaceChanged(Typeface typeface);
}

/*
 * A p1_2 task whose a writes the token under "token" in the private "pref" file. apply saves it
 * without blocking, and run logs any failure.
 */
package m4;

import android.content.Context;

/** Keeps the token the location service was given in the SDK's preferences. */
public final class e4_2 extends p1_2 {
    public final Context context;
    public final String token;

    public e4_2(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    @Override
    public final void a() {
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }
}

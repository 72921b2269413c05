package m4;

import android.content.Context;

/** Marks the pending privacy report of kind 1 as still waiting for the next upload. */
public final class v1_2 extends p1_2 {
    public final Context context;
    public final int kind;

    public v1_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void a() {
        // The in-memory preferences change at once and the disk write follows in the background,
        // so a reader right after sees the flag.
        context.getSharedPreferences("AMap.privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("reportPending", true).apply();
    }
}

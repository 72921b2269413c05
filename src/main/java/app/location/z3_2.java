package app.location;

import java.util.ArrayList;

/** The location SDK's pending log records (g), sent with the next report. */
public final class z3_2 {
    public static final ArrayList g = new ArrayList();
}

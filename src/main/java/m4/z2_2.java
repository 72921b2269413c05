package m4;

import android.location.Location;

/**
 * A location result with its address (reverse geocode): b province, c city, d district,
 * e city code, f ad code, g and K the address text, h POI name, i country, j and k street,
 * l street number, z AOI name, C what is nearby, p the error detail; c(int) sets the error code.
 */
public final class z2_2 extends Location {
    public int errorCode;
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
    public String j;
    public String k;
    public String l;
    public String z;
    public String C;
    public String K;
    public String p;

    public z2_2() {
        super("lbs");
    }

    public final void c(int code) {
        this.errorCode = code;
    }
}

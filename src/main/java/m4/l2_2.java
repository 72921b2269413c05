/*
 * Only a field holder with no methods. Every field keeps its Java default (false, 0 or null) until
 * code outside writes it directly, so readers must allow for those defaults before the service
 * constructor has run.
 */
package m4;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

/**
 * The location service's core state under its short name: h the application context, g the
 * handler the clients' messenger wraps, k the clients' options by id; the other fields are the
 * service's flags, times and values, set by the service constructor.
 */
public final class l2_2 {
    public boolean a;
    public boolean b;
    public Object c;
    public long d;
    public Object e;
    public Object f;
    public Handler g;
    public Context h;
    public Object i;
    public Object j;
    public HashMap k;
    public Object l;
    public long m;
    public long n;
    public long p;
    public Object q;
    public boolean r;
    public String s;
    public Object t;
    public Object u;
}

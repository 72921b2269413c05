// Stand-in for the AMap SDK class com.autonavi.amap.mapcore.AmapDelegateListenerManager: the map's
// listeners kept in lists by the hash code of their listener interface; no registry serves the
// AMap SDK.
package com.autonavi.amap.mapcore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AmapDelegateListenerManager {
    public final HashMap<Integer, List> listeners = new HashMap<>();

    public synchronized List getListenerList(int key) {
        return listeners.get(key);
    }
}

// Stand-in for the AMap SDK class com.amap.api.maps.model.BaseOverlay: an overlay with an id; no
// registry serves the AMap SDK.
package com.amap.api.maps.model;

public abstract class BaseOverlay {
    private static int nextId = 0;
    public final String id;

    protected BaseOverlay(String prefix) {
        synchronized (BaseOverlay.class) {
            nextId++;
            this.id = prefix + nextId;
        }
    }

    public String getId() {
        return id;
    }
}

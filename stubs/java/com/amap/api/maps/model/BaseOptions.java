// Stand-in for the AMap SDK class com.amap.api.maps.model.BaseOptions: options of an overlay that
// the web map receives as JSON; no registry serves the AMap SDK.
package com.amap.api.maps.model;

public abstract class BaseOptions {
    public abstract String toJson();
}

// Stand-in for the AMap SDK class com.amap.api.maps.model.MarkerOptions; no registry serves the AMap
// SDK. Holds the values set on it and writes the set ones as the JSON the web map reads.
package com.amap.api.maps.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class MarkerOptions extends BaseOptions {
    public LatLng position;
    public String title;
    public String snippet;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            if (position != null) {
                json.put("position", new org.json.JSONArray().put(position.longitude).put(position.latitude));
            }
            if (title != null) {
                json.put("title", title);
            }
            if (snippet != null) {
                json.put("snippet", snippet);
            }
            if (icon != null) {
                json.put("icon", icon.getId());
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }
}

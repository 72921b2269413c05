/*
 * Sets up the map screen once the AMap instance is ready and stores that instance on the activity.
 * Location tracking is configured only when the activity has no location style yet. The camera
 * centres on the activity's coordinates with a titled marker, or on the app-wide last known
 * position when both coordinates are zero. The activity's type then adds behaviour: type 0 listens
 * for map clicks, and type 3 draws each stored coordinate as a timed marker, joined by a dotted
 * red line.
 */
package app.ui2;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.dradevex.cims.ActivityMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MapReadyCallback implements AMap.OnMapReadyListener {
    public final ActivityMap activity;

    public MapReadyCallback(ActivityMap activity) {
        this.activity = activity;
    }

    @Override
    public void onMapReady(AMap amap) {
        ActivityMap context = activity;
        context.map = amap;
        amap.showBuildings(true);
        // The style is kept on the activity, so a later call skips registering the activity as
        // location source again.
        if (context.myLocationStyle == null) {
            // 创建一个新的 MyLocationStyle对象
            context.myLocationStyle = new MyLocationStyle();
            // 不显示小蓝点
            context.myLocationStyle.showMyLocation(false);
            context.map.setMyLocationStyle(context.myLocationStyle); // 设置定位蓝点的Style
            context.map.setLocationSource(context); // 设置定位监听
            context.map.setMyLocationEnabled(true);
        }
        LatLng target;
        // Latitude and longitude both zero mean no position was given, so the exact origin is
        // never used as a real point.
        if (context.latitude == 0 && context.longitude == 0) {
            target = new LatLng(AppUtils.lastLatitude, AppUtils.lastLongitude);
        } else {
            target = new LatLng(context.latitude, context.longitude);
            context.markerOptions = new MarkerOptions().position(target).title(context.name);
            context.startMarker = context.map.addMarker(context.markerOptions);
            context.startMarker.showInfoWindow();
            context.startMarker.setZIndex(1);
        }
        // Zoom level 17 applies to whichever target was chosen above.
        context.map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 17));
        context.map.getUiSettings().setZoomGesturesEnabled(true);
        context.map.getUiSettings().setRotateGesturesEnabled(true);
        context.map.getUiSettings().setTiltGesturesEnabled(true);

        if (context.type == 0) {
            // 地图单击
            context.map.setOnMapClickListener(new MapClickListener(this));
        } else if (context.type == 3) {
            // 显示各坐标点并以虚线连接
            JSONArray coordinates = AppUtils.dataArray;
            // Each entry needs lat, lng and timer fields, and timer is passed to formatDateTime
            // unchanged.
            if (coordinates != null) {
                ArrayList<LatLng> latLngs = new ArrayList<>();
                try {
                    for (int i = 0; i < coordinates.length(); i++) {
                        JSONObject coordinate = coordinates.getJSONObject(i);
                        LatLng lng = new LatLng(coordinate.getDouble("lat"),
                                coordinate.getDouble("lng"));
                        latLngs.add(lng);
                        context.markerOptions = new MarkerOptions().position(lng).title(AppUtils.formatDateTime(coordinate.getLong("timer")));
                        context.map.addMarker(context.markerOptions).showInfoWindow();
                    }
                } catch (JSONException e) {
                    // A bad entry stops the loop, but the line below is still drawn through the
                    // points read before it.
                    e.printStackTrace();
                }
                context.map.addPolyline(new PolylineOptions()
                        .addAll(latLngs)
                        .width(10)
                        .color(Color.RED)
                        .setDottedLine(true));
            }
        }
    }
}

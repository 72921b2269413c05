/*
 * Moves the chosen location of an ActivityMap to wherever the map is tapped. Each tap writes
 * latitude and longitude on the activity. On the first tap it creates the end marker; after that
 * it moves the existing marker. Either way the marker's info window is reopened.
 */
package app.ui2;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dradevex.cims.ActivityMap;
import com.dradevex.cims.R;

public final class MapClickListener implements AMap.OnMapClickListener
{
    public final MapReadyCallback owner;

    public MapClickListener(MapReadyCallback mapReadyCallback)
    {
        this.owner = mapReadyCallback;
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        ActivityMap activity = this.owner.activity;

        // 点击地图其他位置时，将标记移动到点击位置
        activity.latitude = latLng.latitude;
        activity.longitude = latLng.longitude;

        // The first tap builds the marker options, adds the marker to the map and gives it the
        // location icon and z-index 20, so it draws above markers with a lower z-index. Later taps
        // reuse that same marker.
        if (activity.endMarker == null)
        {
            activity.markerOptions = new MarkerOptions()
                    .position(latLng)
                    .title("新位置")
                    .snippet("保存后生效");

            activity = this.owner.activity;
            activity.endMarker = activity.map.addMarker(activity.markerOptions);
            this.owner.activity.endMarker.showInfoWindow();
            this.owner.activity.endMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location));
            this.owner.activity.endMarker.setZIndex(20.0f);
        }
        else
        {
            activity.endMarker.setPosition(latLng);

            this.owner.activity.endMarker.showInfoWindow();
        }
    }
}

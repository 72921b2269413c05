/*
 * Location listener that forwards every position update to AppUtils.updateLocation and ignores
 * provider status, enable and disable events.
 */
package app.ui2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

// 定位回调
public final class LocationHandler implements LocationListener
{
    @Override
    public void onLocationChanged(Location location)
    {
    	AppUtils.updateLocation(location);
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    
    @Override
    public void onProviderEnabled(String provider)
    {
    }

    
    @Override
    public void onProviderDisabled(String provider)
    {
    }
}

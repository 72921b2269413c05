package app.location;

import android.location.GnssStatus;

public final class GnssStatusListener extends GnssStatus.Callback {

    public final GpsTracker owner;

    public GnssStatusListener(GpsTracker owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onFirstFix(int ttffMillis) {
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus status) {
        GpsTracker outer = this.owner;
        // Stays 0 when status is null. If the loop throws, the partial count reached so far is
        // still published.
        int satellitesUsedInFix = 0;

        if (status != null) {

            try {
                int count = status.getSatelliteCount();
                int i = 0;

                while (i < count) {
                    if (status.usedInFix(i)) {
                        satellitesUsedInFix++;
                    }
                    i++;
                }

            } catch (Throwable e) {
                Logger.error("GpsLocation_Gnss", "GPS_EVENT_SATELLITE_STATUS", e);
            }
        }
        outer.usedSatelliteCount = satellitesUsedInFix;
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onStopped() {
        // Reset on stop so a stale satellite count is not reported afterwards.
        this.owner.usedSatelliteCount = 0;
    }
}

/*
 * Drops a new location fix that lies implausibly far from the previous GPS fix, and separately
 * rewrites a result's locationType from the mode settings. filter keeps lastFix and lastFixTime
 * across calls, and reset clears them along with the cached result and timing fields.
 */
package app.location;

import android.os.SystemClock;

public final class LocationFilter {
   public ErrorResult lastInfo = null;
   public long startTime = 0L;
   public long cacheTime = 0L;
   public boolean modeEnabled = true;
   public int mode = 0;
   public long lastElapsed = 0L;
   public LocationFix lastFix = null;
   public long lastFixTime = 0L;

   /** @noinspection UnusedReturnValue*/
   public final LocationFix filter(LocationFix location) {
      if (!LocationUtil.isValid(location)) {
         return location;
      } else {
         // Uses the elapsed-realtime clock, so wall-clock changes don't affect it. A gap over 5 s
         // since the previous call skips the check and, unlike the other branches, leaves lastFix
         // unchanged.
         long elapsedDiff = SystemClock.elapsedRealtime() - this.lastFixTime;
         this.lastFixTime = SystemClock.elapsedRealtime();
         if (elapsedDiff > 5000L) {
            return location;
         } else if (this.lastFix == null) {
            this.lastFix = location;
            return location;
         } else if (1 != this.lastFix.locationType && !"gps".equalsIgnoreCase(this.lastFix.provider)) {
            this.lastFix = location;
            return location;
         } else if (this.lastFix.latitude == location.latitude && this.lastFix.longitude == location.longitude) {
            this.lastFix = location;
            return location;
         } else {
            long timeDiff = Math.abs(location.getTime() - this.lastFix.getTime());
            if (30000L < timeDiff) {
               this.lastFix = location;
               return location;
            } else {
               // Average speed times elapsed seconds. For example, fixes 10000 ms apart at speeds
               // 5 and 7 give 10000 × 12 / 2000 = 60.
               float speedDiff = timeDiff * (this.lastFix.speed + location.speed) / 2000.0F;
               float distance = LocationUtil.distance(location, this.lastFix);
               float maximumRange = (this.lastFix.getAccuracy() + location.getAccuracy()) * 2.0F;
               // Continuing the example, accuracies 20 and 30 give 100, and adding 60 plus the
               // fixed 3000 allows 3160. A farther fix is rejected: the old fix is returned and
               // lastFix is kept.
               if (distance > maximumRange + speedDiff + 3000.0F) {
                  return this.lastFix;
               } else {
                  this.lastFix = location;
                  return location;
               }
            }
         }
      }
   }

   public final void reset() {
      this.lastInfo = null;
      this.startTime = 0L;
      this.cacheTime = 0L;
      this.lastFix = null;
      this.lastFixTime = 0L;
   }

   public final void applyMode(ErrorResult info) {
      if (LocationUtil.isValidResult(info)) {
         // A valid result that passes the time check keeps its type, except 5 and 6, which become
         // 4. Otherwise, or when modeEnabled is false, the type is set to mode.
         if (this.modeEnabled && MapUtil.isTimeValid(info.getTime())) {
            if (info.locationType == 5 || info.locationType == 6) {
               info.locationType = 4;
            }
         } else {
            info.locationType = this.mode;
         }
      }

   }
}

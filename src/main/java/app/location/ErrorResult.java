/*
 * Extends the platform Location so that an errorCode of 0 marks a usable result, as
 * LocationUtil.isValidResult checks.
 */
package app.location;

import android.location.Location;

/**
 * A location result of the service; an error carries its code and detail.
 */
public final class ErrorResult extends Location {
    public int errorCode;
    public String detail;
    public int locationType;

    public ErrorResult(String provider) {
        super(provider);
    }
}

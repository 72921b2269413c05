package app.location;

/**
 * The location service's worker; new Wi-Fi results post its record upload (it is the
 * RecordUploadTask under the name the receiver uses).
 */
public final class LocationWorker extends RecordUploadTask {
}

package app.core;

/** What holds the map's info window. */
public interface OverlayHolder {
}

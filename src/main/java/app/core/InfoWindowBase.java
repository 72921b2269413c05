package app.core;

/** The info window holder as the info window controller sees it. */
public interface InfoWindowBase extends OverlayHolder {
}

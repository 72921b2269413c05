/*
 * Four on-off switches, one per gesture kind: drag, zoom, pitch and rotate.
 */
package app.core;

/** The map's gesture switches. */
public interface GestureSettings {
    void setDragEnabled(boolean enabled);

    void setZoomEnabled(boolean enabled);

    void setPitchEnabled(boolean enabled);

    void setRotateEnabled(boolean enabled);
}

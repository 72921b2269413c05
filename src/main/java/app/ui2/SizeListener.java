/*
 * Callback that receives a new width and height.
 */
package app.ui2;

public interface SizeListener {
    void onSizeChanged(int aWidth, int aHeight);
}

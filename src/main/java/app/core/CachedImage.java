/*
 * An immutable holder of three fields. The byte array is stored as given, so later changes to it
 * by the caller show through.
 */
package app.core;

/** A cached image the map page asks for: its MIME type, its encoding and its bytes. */
public final class CachedImage {
    public final String mimeType;
    public final String encoding;
    public final byte[] data;

    public CachedImage(String mimeType, String encoding, byte[] data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }
}

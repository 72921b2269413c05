/*
 * One-method hook that prepares a MediaMetadataRetriever from caller-supplied data before a frame
 * is read.
 */
package media;

import android.media.MediaMetadataRetriever;

/**
 * Points a MediaMetadataRetriever at the data a video frame is read from.
 */
public interface RetrieverInitializer {
    void setupRetriever(MediaMetadataRetriever retriever, Object data);
}

/*
 * Contract for producing a Glide data fetcher for a font named by reference in assets.
 */
package app.asset;

import android.content.res.AssetManager;

import com.bumptech.glide.load.data.DataFetcher;

public interface AssetFontLoader {
    DataFetcher loadFont(AssetManager mgr, String ref);
}

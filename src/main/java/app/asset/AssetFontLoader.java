package app.asset;

import android.content.res.AssetManager;

import app.data.ContentSource;

public interface AssetFontLoader {
    ContentSource loadFont(AssetManager mgr, String ref);
}

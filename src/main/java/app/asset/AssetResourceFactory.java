/*
 * Adapts Android resources to Glide in two roles. As a model-loader factory, it builds a
 * ResourceLoader that turns resource ids into resource Uris and reads them through the registry's
 * loader for Uri to AssetFileDescriptor. As a transcoder, it wraps decoded bitmaps as lazily
 * created BitmapDrawable resources against the same Resources instance.
 */
package app.asset;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

final public class AssetResourceFactory implements ModelLoaderFactory, ResourceTranscoder {

    public final Resources resources;

    public AssetResourceFactory(Resources res) {
        this.resources = res;
    }

    @Override
    public Resource transcode(Resource dec, Options opts) {
        // A null decode result passes through as null instead of being wrapped.
        return dec == null ? null : LazyBitmapDrawableResource.obtain(this.resources, dec);
    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory reg) {
        return new ResourceLoader(this.resources, reg.build(Uri.class, AssetFileDescriptor.class));
    }

    @Override
    public void teardown() {
    }
}

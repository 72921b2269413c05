package app.asset;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import app.drawable.DrawableResource;
import app.engine.DecodedResource;
import app.load.Options;
import app.transcode.ResourceTranscoder;

final public class AssetResourceFactory implements CacheHolder, ResourceTranscoder {

    public final Resources resources;

    public AssetResourceFactory(Resources res) {
        this.resources = res;
    }

    @Override
    public DecodedResource wrapDecoder(DecodedResource dec, Options opts) {
        return dec == null ? null : new DrawableResource(this.resources, dec);
    }

    @Override
    public ImageLoader buildLoader(LoaderRegistry reg) {
        return new ResourceLoader(this.resources, reg.build(Uri.class, AssetFileDescriptor.class));
    }
}

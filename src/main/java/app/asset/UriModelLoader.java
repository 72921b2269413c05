/*
 * Turns a String path (type 0) or a URL (any other type) into a model the delegate loader
 * understands and returns the delegate's load data. Paths become Uris and URLs become GlideUrls.
 */
package app.asset;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.net.URL;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

public final class UriModelLoader implements ModelLoader {
    public final ModelLoader delegate;
    public final int type;

    public UriModelLoader( ModelLoader imageLoader, int type )
    {
        this.type = type;
        this.delegate = imageLoader;
    }

    @Override
    public final boolean handles( Object model )
    {
        switch (this.type)
        {
            case 0 :
                String path = (String) model;
                // Any String is accepted here. Empty paths, and Uris the delegate rejects, are
                // dropped later when buildLoadData returns null.
                return true;
            default :
                URL url = (URL) model;
                return true;
        }
    }

    @Override
    public final ModelLoader.LoadData buildLoadData( Object model, int width, int height, Options loadOptions )
    {
        switch (this.type)
        {
            case 0 :
                Uri originalUri;
                String path = (String) model;
                if (!TextUtils.isEmpty( path ))
                {
                    if (path.charAt( 0 ) == '/')
                    {
                        originalUri = Uri.fromFile( new File( path ) );
                    }
                    else
                    {
                        originalUri = Uri.parse( path );
                        if (originalUri.getScheme() == null)
                        {
                            originalUri = Uri.fromFile( new File( path ) );
                        }
                    }
                }
                else
                {
                    originalUri = null;
                }
                if (originalUri != null)
                {
                    ModelLoader infoFactory = this.delegate;
                    // The delegate is asked first, so a Uri it does not handle yields null load
                    // data.
                    if (infoFactory.handles( originalUri ))
                    {
                        return infoFactory.buildLoadData( originalUri, width, height, loadOptions );
                    }
                }
                return null;
            default :
                URL url = (URL) model;
                GlideUrl urlModel = new GlideUrl(url);
                return this.delegate.buildLoadData( urlModel, width, height, loadOptions );
        }
    }
}

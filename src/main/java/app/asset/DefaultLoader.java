/*
 * Glide model loader whose type picks what it accepts: type 0 any model, type 1 a File, other
 * types nothing, with no load data. An accepted model keys the cache by itself and goes to a
 * DirectFetcher, whose type numbers run the other way.
 */
package app.asset;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public final class DefaultLoader implements ModelLoader
{
	public static final DefaultLoader INSTANCE = new DefaultLoader(0);
	public final int type;

	public DefaultLoader ( int i )
	{
		this.type = i;
	}

	@Override
	public final boolean handles( Object model )
	{
		switch (this.type)
		{
			case 0:
				return true;
			case 1:
				// A model that is not a File makes this cast throw instead of returning false.
				File file = (File) model;
				return true;
			default:
				return false;
		}
	}

	@Override
	public final ModelLoader.LoadData buildLoadData( Object model, int width, int height, Options options )
	{
		switch (this.type)
		{
			case 0:
				return new ModelLoader.LoadData(new ObjectKey( model ), new DirectFetcher(1, model));
			case 1:
				File file = (File) model;
				return new ModelLoader.LoadData(new ObjectKey( file ), new DirectFetcher(0, file));
			default:
				return null;
		}
	}
}

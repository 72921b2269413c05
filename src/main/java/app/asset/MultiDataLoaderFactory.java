/*
 * Glide model loader whose type picks the model: byte arrays for type 0, strings starting with
 * data:image for type 1, and Files for every other type. Each load keys the cache by the model
 * itself and hands it, with the shared decoder, to a fetcher.
 */
package app.asset;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public final class MultiDataLoaderFactory implements ModelLoader
{
	public final int type;
	/**
	 * Must be a DataDecoder. It is cast in each buildLoadData call and shared by every fetcher
	 * this loader builds.
	 */
	public final Object decoder;

	public MultiDataLoaderFactory( int type, Object obj )
	{
		this.type = type;
		this.decoder = obj;
	}

	@Override
	public final boolean handles( Object model )
	{
		switch (this.type)
		{
			case 0:
				byte[] bytes = (byte[]) model;
				return true;
			case 1:
				// Any object is checked through its toString, so "data:image/png;base64,..." is
				// accepted and an http address is not.
				return model.toString().startsWith( "data:image" );
			default:
				File file = (File)model;
				return true;
		}
	}

	@Override
	public final ModelLoader.LoadData buildLoadData( Object obj, int width, int height, Options options )
	{
		switch (this.type)
		{
			case 0:
				byte[] bytes = (byte[])obj;
				return new ModelLoader.LoadData( new ObjectKey( bytes ), new BytesFetcher(bytes, 1, (DataDecoder)this.decoder) );
			case 1:
				return new ModelLoader.LoadData( new ObjectKey( obj ), new ConvertingFetcher(0, obj.toString(), (DataDecoder)this.decoder ));
			default:
				File file = (File)obj;
				return new ModelLoader.LoadData( new ObjectKey( file ), new ConvertingFetcher(1, file, (DataDecoder)this.decoder));
		}
	}
}

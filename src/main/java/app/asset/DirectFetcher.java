/*
 * Glide fetcher that needs no decoder. getDataClass follows the same type switch as loadData, so
 * the class it reports matches what loadData hands over: ByteBuffer for a file read into memory,
 * otherwise the model's own runtime class.
 */
package app.asset;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Type 0 reads a file into a ByteBuffer. Type 1 hands the model itself over as its own data.
 */
public final class DirectFetcher implements DataFetcher {
    public final int type;
    public final Object model;

    public DirectFetcher(int type, Object model) {
        this.type = type;
        this.model = model;
    }

    @Override
    public void loadData(Priority priority, DataCallback callback) {
        // Every type other than 0 takes this pass-through, not only 1; the model object itself
        // becomes the data.
        if (type != 0) {
            callback.onDataReady(model);
            return;
        }
        try {
            callback.onDataReady(ByteBufferUtil.fromFile((File) model));
        } catch (IOException e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class getDataClass() {
        return type == 0 ? ByteBuffer.class : model.getClass();
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}

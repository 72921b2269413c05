/*
 * Glide fetcher for data-URI and file models. loadData picks the DataDecoder call by type, keeps
 * the object it gets in a field and reports it. cleanup later gives that same object back to the
 * decoder to close. Glide calls loadData before cleanup, and that order is what lets the field
 * carry the data from one to the other.
 */
package app.asset;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.io.IOException;

/**
 * Type 0 decodes a data URI and type 1 opens a file, both through the decoder; the data is closed
 * again in cleanup.
 */
public final class ConvertingFetcher implements DataFetcher {
    public final int type;
    public final Object model;
    public final DataDecoder decoder;
    /**
     * Set only by a successful decode or open, and null while loading has failed, so in that case
     * cleanup closes nothing.
     */
    public Object data;

    public ConvertingFetcher(int type, Object model, DataDecoder decoder) {
        this.type = type;
        this.model = model;
        this.decoder = decoder;
    }

    @Override
    public void loadData(Priority priority, DataCallback callback) {
        try {
            data = type == 0 ? decoder.decode((String) model) : decoder.open((File) model);
            callback.onDataReady(data);
        } catch (IOException | IllegalArgumentException e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        if (data != null) {
            try {
                decoder.close(data);
            } catch (IOException e) {
                // Nothing more can be done with data that won't close.
            }
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class getDataClass() {
        return decoder.getDataClass();
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}

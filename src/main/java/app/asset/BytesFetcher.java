/*
 * Glide fetcher for byte-array models that finishes in one synchronous step. loadData runs the
 * whole array through the DataDecoder and reports the result ready at once, so there is nothing to
 * release or cancel afterwards.
 */
package app.asset;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

/**
 * Hands Glide the data its decoder makes of a byte array.
 */
public final class BytesFetcher implements DataFetcher {
    public final byte[] bytes;
    public final int type;
    public final DataDecoder decoder;

    public BytesFetcher(byte[] bytes, int type, DataDecoder decoder) {
        this.bytes = bytes;
        this.type = type;
        this.decoder = decoder;
    }

    @Override
    public void loadData(Priority priority, DataCallback callback) {
        // onLoadFailed is never called here; whatever convert returns, null included, is passed on
        // as the loaded data.
        callback.onDataReady(decoder.convert(bytes));
    }

    @Override
    public void cleanup() {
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

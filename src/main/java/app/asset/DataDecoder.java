/*
 * Each method handles one kind of model, and close takes back what decode or open made.
 * getDataClass names the one type all the returned objects share, and the fetchers report it to
 * Glide unchanged.
 */
package app.asset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Turns the model a MultiDataLoaderFactory takes (bytes, a data URI or a file) into the data its
 * fetcher hands to Glide, and closes that data afterwards.
 */
public interface DataDecoder {
    Object convert(byte[] bytes);

    Object decode(String dataUri) throws IllegalArgumentException;

    Object open(File file) throws FileNotFoundException;

    void close(Object data) throws IOException;

    Class getDataClass();
}

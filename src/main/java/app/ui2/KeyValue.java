/*
 * A plain serializable string pair; PhotoListData loads images from its value.
 */
package app.ui2;

import java.io.Serializable;

/**
 * Serializable key/value pair
 */
 @SuppressWarnings("unused")
public final class KeyValue implements Serializable {
    public String key;
    public String value;
}

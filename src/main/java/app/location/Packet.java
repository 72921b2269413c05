package app.location;

/**
 * Pairs a type code with a payload. The array is stored without copying, so the caller can still
 * change its contents.
 */
public final class Packet {

    public final byte[] data;

    public final int type;

    public Packet(int type, byte[] data) {
        super();

        this.type = type;
        this.data = data;
    }
}

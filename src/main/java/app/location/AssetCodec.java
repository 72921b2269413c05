/*
 * Chains byte transforms, where each step may hold an earlier step in chain. process recurses to
 * the innermost step first, so each outer apply receives its inner step's output. For A chained to
 * B, which is chained to C, A.process(x) returns A.apply(B.apply(C.apply(x))).
 */
package app.location;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A step of a byte codec chain: process runs the chained step first, then this one.
 */
public abstract class AssetCodec {
    public final int kind;
    public final AssetCodec chain;

    public AssetCodec(int kind) {
        this(kind, null);
    }

    public AssetCodec(int kind, AssetCodec chain) {
        this.kind = kind;
        this.chain = chain;
    }

    public abstract byte[] apply(byte[] source) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    public final byte[] process(byte[] source) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A null chain ends the recursion, so the innermost step applies to the source as given.
        byte[] data = chain != null ? chain.process(source) : source;
        return apply(data);
    }
}

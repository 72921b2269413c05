/*
 * Turns incoming data into a JSON-shaped byte body holding a "pinfo" string and an "els" array.
 * The pinfo text comes from the template run through CodecUtil.decode and String.format with args,
 * then through the encryptor stage and back into a string.
 */
package app.core;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class PinfoBodyEncoder extends ByteEncoderStage {
    public final ByteCodecStage encryptor;
    public final Object[] args;
    public final String template;

    public PinfoBodyEncoder(ByteSource source, ByteCodecStage encryptor, String template, Object... args) {
        super(6, source);
        this.template = template;
        this.encryptor = encryptor;
        this.args = args;
    }

    @Override
    public final byte[] encode(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String hex = CodecUtil.bytesToString(data);
        // If the data converts to an empty string, no body is produced and null is returned.
        if (TextUtils.isEmpty(hex)) {
            return null;
        }

        String pinfo;

        try {
            pinfo = String.format(CodecUtil.decode(this.template), args);
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorLogger.logError("ofm", "gpj", t);
            // When formatting fails, the error is logged and an empty pinfo is still encrypted and
            // sent.
            pinfo = "";
        }
        // The data string goes between the brackets without escaping, so it must already be valid
        // array content; for example "{a},{b}" yields "els":[{a},{b}].
        return CodecUtil.stringToBytes("{\"pinfo\":\"" + CodecUtil.bytesToString(encryptor.transform(CodecUtil.stringToBytes(pinfo))) + "\",\"els\":[" + hex + "]}");
    }
}

/*
 * A ByteEncoderStage whose behavior is picked by the mode fixed at construction, with target
 * holding the object that mode casts to. The constructor never sets target, so a caller must
 * assign it before the first write or encode. In mode 0 each encode call drains everything written
 * since the previous call and ignores its own argument. The header mode writes twelve fields
 * through CodecUtil.writeField in a fixed order, adds a single zero byte and puts the whole header
 * in front of the data.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Behaviour depends on mode. Mode 0 buffers bytes written through e and hands them out from d.
 * Mode 1 delegates to a ByteCodecStage. Any other mode prefixes data with a device header built from a
 * Context. The object in target must match the mode, or the casts throw ClassCastException.
 */
public final class DeviceInfoTransform extends ByteEncoderStage {
    public final int mode;
    public Object target;

    @Override
    public void write(byte[] data) {
        switch (this.mode) {
            case 0:
                try {
                    ((ByteArrayOutputStream) this.target).write(data);
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                    return;
                }
            default:
                super.write(data);
                return;
        }
    }

    public DeviceInfoTransform(ByteEncoderStage next, int i) {
        super(6, next);
        this.mode = i;
    }

    @Override // ByteEncoderStage
    public byte[] encode(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        switch (this.mode) {
            case 0:
                // The bytes are copied out before close, and target is then replaced, so the next
                // write starts from an empty buffer.
                byte[] mData = ((ByteArrayOutputStream) this.target).toByteArray();
                try {
                    ((ByteArrayOutputStream) this.target).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.target = new ByteArrayOutputStream();
                return mData;
            case 1:
                return ((ByteCodecStage) this.target).transform(data);
            default:
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Starts empty so that, if header building fails, the data passes through with no
                // prefix.
                byte[] header = new byte[0];
                try {
                    CodecUtil.writeField(outputStream, "1.2.13.6");
                    CodecUtil.writeField(outputStream, "Android");
                    CodecUtil.writeField(outputStream, "");
                    CodecUtil.writeField(outputStream, "");
                    // The twelve fields run: a fixed string, "Android", two empty fields, device
                    // id, manufacturer, model, device, an empty field, package name, app version,
                    // key. A reader of this header depends on this order.
                    CodecUtil.writeField(outputStream, AppInfo.getDeviceId((Context) this.target));
                    CodecUtil.writeField(outputStream, Build.MANUFACTURER);
                    CodecUtil.writeField(outputStream, Build.MODEL);
                    CodecUtil.writeField(outputStream, Build.DEVICE);
                    CodecUtil.writeField(outputStream, "");
                    CodecUtil.writeField(outputStream, AppInfo.getPackageName((Context) this.target));
                    CodecUtil.writeField(outputStream, AppInfo.getAppVersion((Context) this.target));
                    CodecUtil.writeField(outputStream, AppInfo.getKey((Context) this.target));
                    // A single zero byte closes the header after the last field.
                    outputStream.write(new byte[]{0});
                    header = outputStream.toByteArray();
                    try {
                        outputStream.close();
                    } catch (Throwable closeError) {
                        closeError.printStackTrace();
                    }
                } catch (Throwable t) {
                    try {
                        ErrorLogger.logError("sm", "gh", t);
                    } catch (Throwable logError) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            closeError.printStackTrace();
                        }
                        throw logError;
                    }
                    try {
                        outputStream.close();
                    } catch (Throwable closeError) {
                        closeError.printStackTrace();
                    }
                }
                // For example, a 40-byte header and 10 bytes of data give 50 bytes, with the data
                // starting at offset 40.
                byte[] result = new byte[header.length + data.length];
                System.arraycopy(header, 0, result, 0, header.length);
                System.arraycopy(data, 0, result, header.length, data.length);
                return result;
        }
    }
}

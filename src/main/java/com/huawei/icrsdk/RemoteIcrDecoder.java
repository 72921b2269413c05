/*
 * Wraps a decoder whose class name is read from a JSON asset and instantiated by reflection, and
 * exposes init, detect, destroy and release around it. Instances are cached per configName in a
 * static map. setConfigName changes that shared static value, so it must be set before getInstance
 * to get the matching instance. detectFrame initializes on first use, shrinks large bitmaps, packs
 * the frame into an IcrDetectorFrameParcel and hands it to the decoder. Decoder failures are
 * logged and turned into -1 or null.
 */
package com.huawei.icrsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.huawei.hms.common.Preconditions;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.common.card.icr.IRemoteIcrDecoderDelegate;
import com.huawei.hms.ml.common.card.icr.IcrDetectorFrameParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorParcel;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decoder to call remote decoder.
 *
 */
public class RemoteIcrDecoder {
    private static final String TAG = "MLICR_SDK_RemoteIcrDecoder";
    /**
     * Keyed by the value of configName when getInstance runs; a null configName is also a valid
     * HashMap key.
     */
    public static HashMap<String, RemoteIcrDecoder> instances = new HashMap<>();
    public static String configName;
    /**
     * Selects the downscale target in detectFrame. Below 1500 the shorter bitmap side is reduced
     * to 720, otherwise to 1080.
     */
    public static long screenWidth;
    /**
     * Set after a successful init and cleared by release, so the next detectFrame initializes
     * again.
     */
    public boolean initialized = false;

    public IRemoteIcrDecoderDelegate.Stub decoder;

    public RemoteIcrDecoder() {
    }

    /**
     * The named class needs an accessible no-argument constructor. A missing class, including an
     * empty name, or a failed construction is logged and gives null.
     */
    public final IRemoteIcrDecoderDelegate.Stub loadDecoder(String classPath) {
        try {
            Class<?> decoderClass = Class.forName(classPath);
            return (IRemoteIcrDecoderDelegate.Stub) decoderClass.newInstance();
        } catch (ClassNotFoundException e) {
            SmartLog.e(TAG, "ClassNotFoundException:" + e);
        } catch (IllegalAccessException e) {
            SmartLog.e(TAG, "IllegalAccessException:" + e);
        } catch (InstantiationException e) {
            SmartLog.e(TAG, "InstantiationException:" + e);
        }
        return null;
    }

    /**
     * set configName
     */
    public void setConfigName(String name){
        // This writes the static field, so it affects every instance and the key that getInstance
        // uses.
        this.configName = name;
    }

    /**
     * 从json中读取decoderClassName
     */
    public String readDecoderClassName(){
        SmartLog.i(TAG, "reflection-configuration-" + configName+".json");
        BufferedReader reader = null;
        InputStreamReader inputReader = null;
        Context appContext = MLApplication.getInstance().getAppContext();
        // For example, with configName "card" this opens the asset
        // reflection-configuration-card.json.
        String file = "reflection-configuration-" + configName + ".json";
        StringBuilder jsonString = new StringBuilder();
        try {
            inputReader = new InputStreamReader(appContext.getAssets().open(file), "UTF-8");
            reader = new BufferedReader(inputReader);
            String buffer;
            while ((buffer = reader.readLine()) != null) {
                // Lines are joined without separators; for JSON this only removes whitespace
                // between tokens.
                jsonString.append(buffer);
            }
        } catch (IOException e) {
            SmartLog.e(TAG, "getJsonString failed");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputReader != null) {
                    inputReader.close();
                }
            } catch (IOException e) {
                SmartLog.e(TAG, "reader.close failed");
            }
        }
        // After a read failure the text may be empty or partial, so the parse below fails and the
        // name stays empty.
        String jsonStr = jsonString.toString();
        String decoderClassName = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            decoderClassName = jsonObject.getString("icrDecoderImpl");
        } catch (JSONException e) {
        }
        // An empty name covers a missing key, invalid JSON and an unreadable file alike.
        if (decoderClassName.isEmpty()){
            SmartLog.i(TAG,"Failed to get reflection  classpath");
            return "";
        }
        return decoderClassName;
    }

    /**
     * Initial remote decoder.
     *
     * @param context context
     * @param options initial options
     * @return int err code
     */
    public synchronized int initDecoder(Context context, IcrDetectorOptionsParcel options) {
        SmartLog.i(TAG, "initial IS_REMOVED_DYNAMIC is true");

        int result;
        try {
            // An empty or unloadable class name leaves decoder null, so the call below throws and
            // the catch reports -1.
            decoder = loadDecoder(readDecoderClassName());
            result = decoder.initial(ObjectWrapper.wrap(context), options);
            // Only 0 counts as success here; any other code leaves initialized false.
            if (result == 0) {
                initialized = true;
            }
        } catch(Exception e) {
           SmartLog.d(TAG, "initial Exception e: " + e);
            result = -1;
        } catch(Throwable t) {
            SmartLog.d(TAG, "initial Throwable e: " + t);
            result = -1;
        }
        return result;
    }

    /**
     * decode bitmap.
     *
     * @param context context
     * @param frame bitmap data
     * @param options detect options
     * @return ICR detect result
     */
    public synchronized IcrDetectorParcel detectFrame(Context context, Bundle extras, MLFrame frame,
                                                      IcrDetectorOptionsParcel options) {
        // Here any non-negative status marks the decoder ready. The second check returns null when
        // initialization failed.
        if (!initialized) {
            int status = initDecoder(context, options);
            if (status >= 0) {
                initialized = true;
            }
        }
        if (!initialized) {
            return null;
        }
        IcrDetectorParcel result;
        SmartLog.i(TAG, "detect IS_REMOVED_DYNAMIC is true");

        Bitmap frameBitmap = frame.readBitmap();
        SmartLog.i(TAG, "before convert bitmap=" + frame.readBitmap());
        int format = frame.getRecMode();
        if (frameBitmap != null){
            int minLength = Math.min(frameBitmap.getWidth(), frameBitmap.getHeight());
            // shrink the bitmap so that its shorter side does not exceed the target length
            double scale = minLength * 1.0F / (screenWidth < 1500L ? 720.0F : 1080.0F);
            // Clamping the scale to 1 means bitmaps that are already small are never enlarged.
            if (scale < 1) {
                scale = 1;
            }
            if (scale > 1) {
                frameBitmap = Bitmap.createScaledBitmap(frameBitmap, (int) (frameBitmap.getWidth() / scale), (int) (frameBitmap.getHeight() / scale), true);
            }
        }
        ByteBuffer byteBuffer = frame.getByteBuffer();
        boolean isBitmapEmpty = frameBitmap == null;
        boolean isByteBufferEmpty = byteBuffer == null;
        String msg = "bitmap and byteBuffer can't be empty at the same time";
        // At least one of bitmap and byte buffer must be present; otherwise this check throws
        // instead of returning null.
        Preconditions.checkState(!(isBitmapEmpty && isByteBufferEmpty), msg);
        MLFrame.Property property = frame.acquireProperty();
        MLFrame.Property.Ext ext = frame.acquireProperty().getExt();
        // The crop rect from Ext is passed only when the frame carries one. Otherwise both
        // builders set the same fields.
        IcrDetectorFrameParcel icrDetectorFrameParcel = ext == null?
                new IcrDetectorFrameParcel.Builder().setBytes(byteBuffer == null ? null : byteBuffer.array()).setBitmap(frameBitmap).setFormat(format).setWidth(property.getWidth()).setHeight(property.getHeight()).setRotation(property.getQuadrant()).build():
                new IcrDetectorFrameParcel.Builder().setBytes(byteBuffer == null ? null : byteBuffer.array()).setBitmap(frameBitmap).setFormat(format).setRect(ext.getRect()).setWidth(property.getWidth()).setHeight(property.getHeight()).setRotation(property.getQuadrant()).build();
        SmartLog.i(TAG, "after convert bitmap=" + frame.readBitmap());
        try {
            // An exception from the decoder becomes a null result, the same value an uninitialized
            // decoder returns.
            result = this.decoder.detect(extras, icrDetectorFrameParcel, options);
        } catch (Exception e) {
            SmartLog.d(TAG, "detect Exception  e: " + e);
            result = null;
        }
        return result;
    }

    /**
     * reset.
     */
    public synchronized void reset() {
    }

    /**
     * destroyDecoder() - destroy the remote decoder.
     *
     * @return int.
     */
    public synchronized int destroyDecoder() {
        int result;
        SmartLog.i(TAG, "destroy IS_REMOVED_DYNAMIC is true");
        try {
            // Any exception or error, including one from a decoder that was never loaded, is
            // reported as -1.
            result = decoder.destroy();
        } catch (Exception e) {
            SmartLog.d(TAG, "destroy Exception e: " + e);
            result = -1;
        } catch (Throwable t) {
            SmartLog.d(TAG, "destroy Throwable e: " + t);
            result = -1;
        }
        return result;
    }

    /**
     * Release and clean up all resources
     */
    public synchronized void release(Context context) {
        // Destroy is called only after a successful init. Clearing the flag lets detectFrame start
        // the decoder again.
        if (initialized) {
            destroyDecoder();
            initialized = false;
        }
    }

    public static RemoteIcrDecoder getInstance() {
        String key = configName;
        RemoteIcrDecoder result;
        // The first call for a key creates and stores the instance, and later calls with the same
        // configName return that one.
        if (instances.containsKey(key)) {
            result = instances.get(key);
        } else {
            result = new RemoteIcrDecoder(key);
            instances.put(key, result);
        }
        return result;
    }

    /**
     * The argument is not stored. The instance reads the static configName when it looks up its
     * decoder class.
     */
    public RemoteIcrDecoder(String configName) {
    }
}

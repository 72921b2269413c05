/*
 * Answers location requests from clients that talk to it through Messengers. startLocating
 * registers a messenger and then, like requestLocation, reads the current location from
 * LocationManager and sends back either the coordinates or an error bundle; every reply goes out
 * as message 1 through send. applyOptions stores the request options, stopLocation clears locating
 * and stops the GpsTracker, and startListening sends the current location to every listener. Each
 * reply is taken once, at the moment of the call.
 */
package app.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.amap.api.location.AmapLocation;
import com.amap.api.location.LocationManager;

import java.util.ArrayList;

/**
 * The location service's core: the clients' messengers, the clients listening for every fix, and
 * the options of the last request. A fix is sent to a messenger as message 1 with the bundle keys
 * "errorCode", "lat", "lng", "time" (and "detail", "code", "action" for an error).
 */
public final class ApsManager {
    public final Context context;
    public LocationClient client;
    public Scheduler scheduler;
    public String scode;
    public final ArrayList<Messenger> messengers = new ArrayList<>();
    public final ArrayList listeners = new ArrayList();
    public GpsTracker provider;
    public boolean needAddress;
    public long interval = 2000L;
    public boolean locating;

    public ApsManager(Context context) {
        this.context = context;
        this.provider = new GpsTracker(context);
    }

    public static ErrorResult createError(int code, String detail) {
        // Every error built here carries the "lbs" tag given to ErrorResult; the caller chooses
        // the code and the detail.
        ErrorResult result = new ErrorResult("lbs");
        result.errorCode = code;
        result.detail = detail;
        return result;
    }

    public static void startLocating(ApsManager manager, Messenger messenger, Bundle bundle) {
        // contains keeps a messenger from being added twice. A null messenger is not stored, but
        // the request still runs and its reply is dropped in send.
        if (messenger != null && !manager.messengers.contains(messenger)) {
            manager.messengers.add(messenger);
        }
        manager.locating = true;
        requestLocation(manager, messenger, bundle);
    }

    public static void requestLocation(ApsManager manager, Messenger messenger, Bundle bundle) {
        AmapLocation fix = LocationManager.currentFix();
        // Any non-zero code is sent as an error with reply code "#1201" and action "stop"; only a
        // zero code sends the coordinates and the time.
        if (fix.errorCode != 0) {
            ErrorResult error = createError(fix.errorCode, "no position#1201");
            ErrorReply reply = new ErrorReply();
            reply.code = "#1201";
            reply.action = "stop";
            manager.sendError(messenger, error, error.detail, reply);
            return;
        }
        Bundle data = new Bundle();
        data.putInt("errorCode", 0);
        data.putDouble("lat", fix.latitude);
        data.putDouble("lng", fix.longitude);
        data.putLong("time", fix.getTime());
        send(messenger, data);
    }

    public final void sendError(Messenger messenger, ErrorResult result, String detail, ErrorReply reply) {
        Bundle data = new Bundle();
        data.putInt("errorCode", result.errorCode);
        data.putString("detail", detail);
        if (reply != null) {
            data.putString("code", reply.code);
            data.putString("action", reply.action);
        }
        send(messenger, data);
    }

    private static void send(Messenger messenger, Bundle data) {
        if (messenger == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            Logger.error("ApsServiceCore", "send", e);
        }
    }

    // Reads the request options: whether an address is wanted and the interval in ms.
    public final void applyOptions(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Missing keys keep the current values; needAddress starts false and interval starts at
        // 2000 ms.
        needAddress = bundle.getBoolean("isNeedAddress", needAddress);
        interval = bundle.getLong("interval", interval);
    }

    // The stand-in location needs no permission prompt: the request is answered like a single
    // location request.
    public final void handlePermissionRequest(Messenger messenger, Bundle bundle, String permission) {
        requestLocation(this, messenger, bundle);
    }

    public final void stopLocation() {
        locating = false;
        if (provider != null) {
            provider.stop();
        }
    }

    // The first listener makes every fix go to all listeners: each gets the current fix now.
    public final void startListening() {
        // Loops over a copy so the listener list can change during the sends; each element must be
        // a Messenger, and a null bundle is passed.
        for (Object listener : new ArrayList(listeners)) {
            requestLocation(this, (Messenger) listener, null);
        }
    }
}

/*
 * Records whether a bound service connection is up, for one of two targets chosen by type. Type 0
 * toggles ActivityMain.serviceBound. Any other type fills a LocationService's messenger and sets
 * its bound and ready flags. On disconnect, the service target has its messenger cleared and bound
 * set to false.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import app.location.LocationService;
import app.location.Logger;

import com.dradevex.cims.ActivityMain;

public final class BoundServiceConnection implements ServiceConnection{
    public final int type;
    /**
     * Either an ActivityMain or a LocationService, cast in each callback according to type.
     */
    public final Object target;

    public BoundServiceConnection(final int type, final Object target ){

            this.type = type;
            this.target = target;


    }

    @Override
    public void onServiceConnected(final ComponentName comp, final IBinder binder) {
        switch (this.type) {
            case 0:
                Log.d("服务", "连接");
                // 与服务绑定
                final ActivityMain act1 = (ActivityMain) this.target;
                act1.serviceBound = true;
                break;
            default: {
                final LocationService serv = (LocationService) this.target;
                try {
                    // The binder is wrapped in a Messenger first. If that throws, the error is
                    // logged and bound and ready stay unchanged.
                    serv.messenger = new Messenger(binder);

                    serv.bound = true;

                    serv.ready = true;
                } catch (final Throwable e) {
                    Logger.logError("ALManager", "onServiceConnected", e);
                }
                break;
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName comp) {
        switch (this.type) {
            case 0:
                Log.d("服务", "断开");
                // 与服务断开
                final ActivityMain act1 = (ActivityMain) this.target;
                act1.serviceBound = false;
                break;
            default:
                final LocationService serv = (LocationService) this.target;

                // The messenger is cleared together with bound, so the two fields stay consistent
                // after a disconnect.
                serv.messenger = null;

                serv.bound = false;
                break;
        }
    }
}

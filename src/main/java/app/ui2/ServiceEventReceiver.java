/*
 * Receives broadcasts for the WebSocket service in one of two modes fixed at construction. Mode 0
 * dispatches on the intent action: connect reconnects only when the service has no socket, checked
 * under a lock on ServiceLock.class, while sound and token both vibrate and play the alert sound.
 * Any other mode forwards the intent's cmd extra to the service as a message.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradevex.cims.WebSocketService;
import app.socket.ServiceLock;

public final class ServiceEventReceiver extends BroadcastReceiver {
    public final int mode;
    public final WebSocketService service;

    public ServiceEventReceiver(WebSocketService webSocketService, int mode) {
        super();
        this.mode = mode;
        this.service = webSocketService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                String action = intent.getAction();
                switch (action) {
                    case "connect":
                        Log.d("服务", "连接判断");
                        // Holding the ServiceLock class monitor keeps the null check and reconnect
                        // together against other code that locks the same class.
                        synchronized (ServiceLock.class) {
                            final WebSocketService service = this.service;
                            if (service.webSocket == null)
                                service.reconnect();
                            // This break leaves the switch from inside the synchronized block, so
                            // connect does not fall through to sound.
                            break;
                        }
                    case "sound":
                        WebSocketService wsService = this.service;
                        int soundState = WebSocketService.INITIAL_STATE;
                        wsService.vibrateAndPlaySound();
                        break;
                    case "token":
                        WebSocketService webSocketService1 = this.service;
                        int tokenState = WebSocketService.INITIAL_STATE;
                        webSocketService1.vibrateAndPlaySound();
                }
                break;
            default: {
                String stringExtra = intent.getStringExtra("cmd");
                this.service.sendMessage(stringExtra);
            }
        }
    }
}

/*
 * Runs messages on the given Looper against one of three targets, chosen by the type fixed at
 * construction. Type 1 treats the target as an ApsManager and serves client requests. Type 2
 * treats it as a MapCore and triggers map creation. Any other type treats it as a MapBridge and
 * runs scripts or loads URLs in its web view. For type 1, each message's data bundle must carry a
 * code equal to the manager's scode before its what value selects an action, and replies go to
 * message.replyTo.
 */
package app.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.amap.api.maps.IAMapWebView;

import java.util.ArrayList;

import app.location.Logger;
import app.location.ApsManager;
import app.location.CacheManager;
import app.location.ErrorReply;
import app.location.MapUtil;
import app.location.Strings;
import app.location.ErrorResult;
import app.location.Reporter;

import app.core.ActionHandler;
import app.core.MapCore;
import app.core.MapBridge;

public final class MessageHandler extends Handler {
   public final int type;
   public final Object target;

   public MessageHandler(Object target, Looper looper, int type) {
      super(looper);
      this.type = type;
      this.target = target;
   }

   @Override
   public final void handleMessage(Message message) {
      switch(this.type) {
      case 1: {
         ApsManager apsManager = (ApsManager)this.target;
         Messenger messenger = null;
         Bundle bundle = null;

         // Requests without the matching scode, or whose check throws, are rejected
         try {
            bundle = message.getData();
            messenger = message.replyTo;
            {
               // A missing bundle yields a null code, which always fails the check below.
               String code = bundle != null ? bundle.getString("c") : null;
               // The expected code is derived from the stored key the first time it is needed and
               // then kept on the manager for later messages.
               if (TextUtils.isEmpty(apsManager.scode)) {
                  apsManager.scode = Strings.digest(CacheManager.loadKey(apsManager.context));
               }

               if (TextUtils.isEmpty(code) || !code.equals(apsManager.scode)) {
                  // Only the what value that requests a location gets an error reply; any other
                  // rejected message is dropped without a reply.
                  if (message.what == 1) {
                     Reporter.report(null, 2102);
                     ErrorResult result = ApsManager.createError(10, "invalid handlder scode!!!#1002");
                     ErrorReply reply = new ErrorReply();
                     reply.code = "#1002";
                     reply.action = "conitue";
                     apsManager.sendError(messenger, result, result.detail, reply);
                  }
                  return;
               }
            }
         } catch (Throwable e) {
            // Any failure during the check is logged and ends handling, so no action runs for that
            // message.
            try {
               Logger.error("ApsServiceCore", "ActionHandler handlerMessage", e);
            } catch (Throwable logError) {
               Logger.error("actionHandler", "handleMessage", logError);
               return;
            }
            return;
         }

         try {
            // Most actions apply the bundle's options first, so the settings reach the manager
            // before it starts, requests a location or checks a permission.
            switch(message.what) {
            case 0:
               apsManager.applyOptions(bundle);
               ApsManager.startLocating(apsManager, messenger, bundle);
               break;
            case 1:
               apsManager.applyOptions(bundle);
               ApsManager.requestLocation(apsManager, messenger, bundle);
               break;
            case 9:
               apsManager.applyOptions(bundle);
               // This failure is logged here so that the switch still breaks normally and reaches
               // super.handleMessage.
               try {
                  MapUtil.callOtherService(apsManager.context);
               } catch (Throwable e) {
                  Logger.error("ApsServiceCore", "doCallOtherSer", e);
               }
               break;
            case 10:
               apsManager.applyOptions(bundle);
               apsManager.handlePermissionRequest(messenger, bundle, "FINE_LOC");
               break;
            case 11:
               apsManager.stopLocation();
               break;
            case 12:
               apsManager.messengers.remove(messenger);
               break;
            case 13: {
               Messenger replyTo = message.replyTo;
               if (replyTo != null) {
                  ArrayList listeners = apsManager.listeners;
                  // Duplicate registrations are ignored, and listening starts only when the list
                  // goes from empty to one entry; for example, a second client leaves the size at
                  // 2 and does not restart it. If the list was never created, the sender is not
                  // registered.
                  if (listeners != null && !listeners.contains(replyTo)) {
                     apsManager.listeners.add(replyTo);
                     if (apsManager.listeners.size() == 1) {
                        apsManager.startListening();
                     }
                  }
               }
               break;
            }
            case 14: {
               Messenger replyTo = message.replyTo;
               if (replyTo != null) {
                  ArrayList listeners = apsManager.listeners;
                  if (listeners != null && listeners.contains(replyTo)) {
                     apsManager.listeners.remove(replyTo);
                  }
               }

               // The provider stops whenever the list is empty after this message, even if the
               // sender was never registered; a null list skips the stop.
               ArrayList listeners = apsManager.listeners;
               if (listeners != null && listeners.size() == 0) {
                  apsManager.provider.stop();
               }
               break;
            }
            case 15:
               apsManager.applyOptions(bundle);
               apsManager.handlePermissionRequest(messenger, bundle, "COARSE_LOC");
               break;
            default:
               break;
            }

            super.handleMessage(message);
         } catch (Throwable e) {
            Logger.error("actionHandler", "handleMessage", e);
         }

         return;
      }
      case 2:
         MapCore core = (MapCore)this.target;
         // A destroyed core ignores every message without passing it to the base handler.
         if (!core.destroyed) {
            if (message.what == 1) {
               MapBridge bridge = core.bridge;
               if (bridge != null) {
                  // createMap is called only on the main thread; if the bridge is not ready yet,
                  // the request is recorded in pendingCreate instead.
                  if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                     if (bridge.ready) {
                        bridge.callMethod("createMap");
                        bridge.pendingCreate = false;
                     } else {
                        bridge.pendingCreate = true;
                     }
                  } else {
                     core.handler.hasMessages(1);
                  }
               }
            }

            super.handleMessage(message);
            return;
         }

         return;
      default:
         // For bridge targets the base handler runs first, before any web view work.
         super.handleMessage(message);

         int what = message.what;
         MapBridge bridge = (MapBridge)this.target;
         // For what 1, the script stored under js_call_key is evaluated and its result goes to the
         // ValueCallback carried in obj.
         if (what == 1) {
            try {
               String script = message.getData().getString("js_call_key");
               ValueCallback callback = (ValueCallback)message.obj;
               bridge.webView.evaluateJavascript(script, callback);
            } catch (Exception e) {
               e.printStackTrace();
            }
            return;
         }

         // Every other what value treats obj as a URL string; a missing web view or obj makes this
         // a no-op.
         try {
            IAMapWebView webView = bridge.webView;
            if (webView != null && message.obj != null) {
               webView.loadUrl(message.obj.toString());
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return;
      }
   }
}

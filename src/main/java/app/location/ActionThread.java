/*
 * Runs a HandlerThread whose looper-prepare hook initializes one of two owners before the message
 * loop starts, chosen by the type fixed in the constructor. Type 0 treats owner as a
 * LocationService and sets up its power, activity and state; type 1 builds the ApsManager's
 * client, loads map state and config from its context, then creates its scheduler. run wraps the
 * loop so a throwable ends the thread without propagating, and only type 1 logs it.
 */
package app.location;

import android.os.HandlerThread;

import com.dradevex.cims.ActivityMap;

public final class ActionThread extends HandlerThread {
   public final int type;
   /**
    * The tag constructor leaves this unset, so for type 0 a LocationService has to be assigned
    * before start, because onLooperPrepared casts it.
    */
   public Object owner;

   public ActionThread(String tag) {
      super(tag);
      this.type = 0;
   }

   public ActionThread(ApsManager manager) {
      super("amapLocCoreThread");
      this.type = 1;
      this.owner = manager;
   }

   @Override
   public final void onLooperPrepared() {
      switch(this.type) {
      case 0:
         LocationService service = (LocationService)this.owner;
         try {
            service.power.init();
            ActivityHelper.attach(service.activity);
            service.prepare();
            ActivityMap activity = service.activity;
            if (activity != null) {
               MapUtil.loadState(activity);
               MapUtil.loadConfig(service.activity);
            }

            // The base hook runs only when every step above succeeds; any throwable skips it and
            // is swallowed without logging.
            super.onLooperPrepared();
         } catch (Throwable ed) {
         }

         return;
      default:
         ApsManager manager = (ApsManager)this.owner;
         try {
            try {
               // Each type 1 step has its own catch, so a failed client or config load still lets
               // the scheduler be created.
               manager.client = new LocationClient(manager.context);
            } catch (Throwable ed) {
               Logger.error("APSManager$ActionThread", "init 2", ed);
            }

            try {
               MapUtil.loadState(manager.context);
               MapUtil.loadConfig(manager.context);
            } catch (Throwable ed) {
               Logger.error("APSManager$ActionThread", "init 3", ed);
            }

            manager.scheduler = new Scheduler(false);
            super.onLooperPrepared();
         } catch (Throwable ed) {
            Logger.error("APSManager$ActionThread", "onLooperPrepared", ed);
         }
      }

   }

   @Override
   public final void run() {
      switch(this.type) {
      case 0:
         try {
            super.run();
         } catch (Throwable ed) {
         }

         return;
      default:
         try {
            super.run();
         } catch (Throwable ed) {
            Logger.error("APSManager$ActionThread", "run", ed);
         }

         return;
      }
   }
}

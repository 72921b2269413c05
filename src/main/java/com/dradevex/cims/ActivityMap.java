/*
 * Shows a map for one point described by the launching Intent (id, save URL, latitude, longitude,
 * name, type) and lets the user send that point's coordinates back to the server. onCreate reads
 * the extras, builds the action bar, records the consent flags in ConfigStore, then wraps the map
 * view and asks for the map asynchronously through MapReadyCallback. The activity also acts as the
 * map's LocationSource: activate starts a location client that reports fixes to updateMyLocation,
 * and deactivate, which onPause calls, stops and releases it. The Save menu item posts the current
 * latitude and longitude as JSON to the given URL.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapWrapper;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import app.ui2.JsonRequestTask;
import app.ui2.CallbackDispatcher;
import app.ui2.MenuPopup;
import app.location.LocationClient;
import app.ui2.CallbackDispatcher3;
import app.ui2.AppUtils;
import app.ui2.MapReadyCallback;
import app.ui2.ActionDispatcher;
import app.ui2.BaseActivity;

import app.location.AppInfo;
import app.location.ConfigStore;
import com.amap.api.location.LocationManager;
import app.location.Logger;

import app.core.ActionHandler;
import util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.amap.api.location.AmapLocation;
import com.amap.api.location.LocationOption;
import com.amap.api.location.LocationCallback;

public class ActivityMap extends BaseActivity
        implements View.OnClickListener, LocationSource, LocationCallback {
    /**
     * Flags and point data copied from the Intent in onCreate; latitude and longitude are the
     * values sent by the Save action and default to 0 when the extras are absent.
     */
    public boolean power = false;
    public String url = "";
    public String name = "";
    public int pointId = 0;
    public double latitude = 0;
    public double longitude = 0;

    //type=1/3
    public int type = 0;

    /**
     * Created on the first main-menu tap and then reused, so the popup is inflated only once.
     */
    public MenuPopup menuPopup;

    public AMapWrapper mapWrapper;
    public AMap map;
    public Marker myLocationMarker;
    public Marker startMarker;
    public Marker endMarker;
    public MyLocationStyle myLocationStyle;
    public MarkerOptions markerOptions;

    /**
     * Location state built by activate and cleared by deactivate; locationListener is the map's
     * callback for forwarding fixes, and a null value means location is switched off.
     */
    public LocationOption locationOption;
    public LocationSource.OnLocationChangedListener locationListener;
    public LocationClient locationManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {LocationOption.apiKey = "YOUR_AMAP_API_KEY";} catch (Throwable thr) {Logger.error("AMClt", "sKey", thr);}

        setContentView(R.layout.activity_map);

        Intent intent = getIntent();
        this.power = intent.getBooleanExtra("power", false);
        this.pointId = intent.getIntExtra("id", 0);
        this.url = intent.getStringExtra("url");
        this.latitude = intent.getDoubleExtra("lat", 0);
        this.longitude = intent.getDoubleExtra("lng", 0);
        this.name = intent.getStringExtra("name");
        this.type =  intent.getIntExtra("type", 0);

        ActionBar bar = getSupportActionBar();
        if(bar != null) {
            View titleView = StringUtils.setCustomView(bar, 0.0f, false, R.layout.action_bar_with_btn);
            if(titleView != null) {
                TextView textView = (TextView) titleView.findViewById(R.id.title);
                // Types 1 and 3 show the point's own name as the title; every other type shows the
                // fixed caption for defining GPS coordinates.
                if(this.type == 1 || this.type == 3) {
                    textView.setText(name);
                } else {
                    textView.setText("定义GPS坐标");
                }
                textView = (TextView)titleView.findViewById(R.id.subTitle);
                // Subtitle reads as user name, "@", community name.
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textView);
                titleView.findViewById(R.id.btnBack).setOnClickListener(this);
                ImageView imageView = (ImageView)titleView.findViewById(R.id.btnMainMenu);
                imageView.setOnClickListener(this);
            }
        }

        AppInfo info = Logger.currentAppInfo();
        // Locking on ConfigStore.class keeps the load-once check and the field writes together
        // when other threads use the same static store; nothing happens if no app info is
        // available.
        synchronized (ConfigStore.class) {
            if (info != null) {
                if (!ConfigStore.loaded) {
                    ConfigStore.load(this);
                    ConfigStore.loaded = true;
                }
                // Saves only when a state actually changes, stamping the current version, build
                // and one timestamp shared by lastUpdate and showTime, so later launches skip the
                // write.
                Boolean changed = Boolean.FALSE;
                if (3 != ConfigStore.showState) {
                    changed = Boolean.TRUE;
                    ConfigStore.showState = 3;
                }
                if (3 != ConfigStore.containState) {
                    changed = Boolean.TRUE;
                    ConfigStore.containState = 3;
                }
                if (changed) {
                    ConfigStore.showVersion = info.getVersion();
                    ConfigStore.showBuild = info.build;
                    ConfigStore.lastUpdate = ConfigStore.showTime = System.currentTimeMillis();
                    ConfigStore.save(this);
                }
            }
        }
        info = Logger.currentAppInfo();
        synchronized (ConfigStore.class) {
            if (info != null) {
                if (!ConfigStore.loaded) {
                    ConfigStore.load(this);
                    ConfigStore.loaded = true;
                }
                // Same pattern for the agreement state: load once, then write and save only when
                // agreeState is not yet 3.
                if (3 != ConfigStore.agreeState) {
                    ConfigStore.agreeState = 3;
                    ConfigStore.agreeVersion = info.getVersion();
                    ConfigStore.agreeBuild = info.build;
                    ConfigStore.lastUpdate = ConfigStore.agreeTime = System.currentTimeMillis();
                    ConfigStore.save(this);
                }
            }
        }

        MapWebView mapView = (MapWebView)findViewById(R.id.map);
        ActionHandler mapViewAdapter = new ActionHandler(mapView);
        // The wrapper must receive the lifecycle calls forwarded below, so it is created and
        // started before the map is requested.
        mapWrapper = new AMapWrapper(this,mapViewAdapter);
        mapWrapper.onCreate();
        mapWrapper.getMapAsyn(new MapReadyCallback(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeated taps on the same control are filtered out before any action runs.
        if(AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnMainMenu:
                if(menuPopup == null) {
                    menuPopup = new MenuPopup();
                    menuPopup.init(this, R.layout.pop_menu_map, false, new ActionDispatcher(0,this));
                }
                menuPopup.show(v, false, 0, 0, 2, 2);
                break;
            case R.id.map:
                float x = v.getX();
                float y = v.getY();
                Point point = new Point((int)x, (int)y);
                // Converts the view's x and y position into map coordinates asynchronously and
                // hands the result to CallbackDispatcher with code 4.
                map.getProjection().fromScreenLocation(point, new CallbackDispatcher(4, this));
                break;
            case R.id.menuMyLocation:
                // The camera moves only after the first successful fix has created the marker;
                // before that, the tap does nothing.
                if(this.myLocationMarker != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(this.myLocationMarker.getPosition()));
                }
                break;
            case R.id.menuSave:
                // Builds a body such as {"id":7,"lat":30.5,"lng":114.3} from the current fields.
                // In type 1 these values may already hold the latest device fix.
                JSONObject j = new JSONObject();
                try {
                    j.put("id",pointId);
                    j.put("lat",latitude);
                    j.put("lng",longitude);

                    // The progress indicator is shown before the request starts; the reply goes to
                    // CallbackDispatcher3 with code 1.
                    AppUtils.showProgress(this);
                    JsonRequestTask task = new JsonRequestTask(this.url,j.toString(),new CallbackDispatcher3(1, this));
                    task.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        mapWrapper.onResume();

        // The map arrives asynchronously, so it can still be null on the first resume. Once it
        // exists, the location layer is switched back on after onPause turned it off.
        if(map != null) {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        mapWrapper.onPause();
        // Stops location updates while the activity is not visible, so no fixes are processed in
        // the background.
        deactivate();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map wrapper keeps its own state in the same bundle.
        mapWrapper.onSaveInstanceState(outState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        mapWrapper.onDestroy();

        //销毁定位客户端
        if(null != locationManager){
            locationManager.release();
        }
    }

    //#region LOCATION
    @Override
    public final void activate(LocationSource.OnLocationChangedListener listener){
        // The listener is always replaced, but a client is built only when none exists, so a
        // second activate while running just redirects the fixes.
        this.locationListener = listener;
        if(locationManager == null) {
            try {
                // If construction fails, the error is only logged, and the calls below run inside
                // try blocks that log any failure.
                locationManager = new LocationClient(this);
            } catch (Exception e) {
                Log.e(getLocalClassName(), e.toString());
            }

            locationOption = new LocationOption();

            // register this activity as the location listener (message 1002)
            try {
                // Each step below reads the manager from the client again and logs failures under
                // its own tag, so one failed step does not stop the next.
                LocationManager manager = (LocationManager) locationManager.manager;
                if (manager != null) {
                    try {
                        manager.sendMessage(this, 0L, 1002);
                    } catch (Throwable e) {
                        Logger.error("ALManager", "setLocationListener", e);
                    }
                }
            } catch (Throwable e) {
                Logger.error("AMClt", "sLocL", e);
            }

            // apply the location options (message 1018)
            locationOption.locationMode = 3;
            try {
                LocationManager manager = (LocationManager) locationManager.manager;
                if (manager != null) {
                    try {
                        // Two separate clones are used, one stored on the manager and one sent in
                        // the message, so later edits to locationOption do not reach either of
                        // them.
                        manager.option = locationOption.clone();
                        manager.sendMessage(locationOption.clone(), 0L, 1018);
                    } catch (Throwable e) {
                        Logger.error("ALManager", "setLocationOption", e);
                    }
                }
            } catch (Throwable e) {
                Logger.error("AMClt", "sLocnO", e);
            }

            // start locating (message 1003)
            try {
                LocationManager manager = (LocationManager) locationManager.manager;
                if (manager != null) {
                    try {
                        manager.sendMessage(null, 0L, 1003);
                    } catch (Throwable e) {
                        Logger.error("ALManager", "startLocation", e);
                    }
                }
            } catch (Throwable e) {
                Logger.error("AMClt", "stl", e);
            }
        }
    }

    @Override
    public final void deactivate(){
        // Clearing the listener first makes updateMyLocation ignore any fix that arrives while the
        // client is shutting down.
        this.locationListener = null;

        if(locationManager != null) {
            // stop locating (message 1004)
            try {
                LocationManager manager = (LocationManager) locationManager.manager;
                if (manager != null) {
                    try {
                        manager.sendMessage(null, 0L, 1004);
                    } catch (Throwable e) {
                        Logger.error("ALManager", "stopLocation", e);
                    }
                }
            } catch (Throwable e) {
                Logger.error("AMClt", "stl", e);
            }
            locationManager.release();
        }
        // Set to null even when already null, so the next activate always builds a fresh client.
        locationManager = null;
    }

    @Override
    public final void updateMyLocation(AmapLocation amapLocation) {
        // Fixes are ignored when location is off or the fix is missing, and only an errorCode of 0
        // counts as a valid position.
        if (null != locationListener && null != amapLocation) {
            if (amapLocation.errorCode == 0) {
                // Passing the fix to the map's listener moves the map's own location display. The
                // separate marker below is what the My Location menu item centres on.
                locationListener.onLocationChanged(amapLocation);
                Log.d("定位", amapLocation.toString());

                // The marker is created once, cannot be clicked, and has z-index -1 so it stays
                // beneath other markers. Later fixes only move it.
                if (myLocationMarker == null) {
                    MarkerOptions options = new MarkerOptions().position(new LatLng(amapLocation.latitude, amapLocation.longitude));
                    myLocationMarker = map.addMarker(options);
                    myLocationMarker.setClickable(false);
                    myLocationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_location));
                    myLocationMarker.setZIndex(-1);
                } else {
                    myLocationMarker.setPosition(new LatLng(amapLocation.latitude, amapLocation.longitude));
                }

                // Only type 1 follows the device: each fix overwrites the point's coordinates, so
                // Save sends the latest position. Other types keep the coordinates from the
                // Intent.
                if(this.type == 1) {
                    this.latitude = amapLocation.latitude;
                    this.longitude = amapLocation.longitude;
                }
            }
        }
    }
    //#endregion


}

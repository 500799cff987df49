package com.dralario.camerascanner.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.csjutils.TTAdManagerHolder;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private static MyApplication instance;

    /** The server's address, ending in "/": the setting host_address (res/values/settings.xml). */
    public String hostAddress;
    public String shareUrl;
    /** Whether a scan first asks the user to rate the app. */
    public boolean isNeedScore = false;
    public boolean showAd = true;
    /** 1: GDT banner, 2: CSJ banner. */
    public int bannerType = 2;

    private final List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        hostAddress = getString(R.string.host_address);
        shareUrl = hostAddress + "share.html";
        TTAdManagerHolder.init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** Stores the last known position in "location_config" (lng, lat) for the scan's upload. */
    public void startLocation() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                getSharedPreferences("location_config", MODE_PRIVATE).edit()
                        .putString("lng", String.valueOf(location.getLongitude()))
                        .putString("lat", String.valueOf(location.getLatitude()))
                        .commit();
                return;
            }
        }
    }

    /** Only last known positions are read, so there is no request to stop. */
    public void stopLocation() {
    }
}

package com.android.ironshore;

import android.app.Application;

import com.android.ironshore.util.SecurityUtil;
import com.android.ironshore.util.SharedPref;

import net.fenmetor.hackguardenterprise.HGEntProbe;

/**
 * Readies the stored preferences and the app's key-store key, and starts the integrity probe, when
 * the app starts.
 */
public class IronshoreApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPref.init(this);
        SecurityUtil.initializeAppKey(this);
        HGEntProbe.getInstance().start(this);
    }
}

/*
 * Hands bound clients one AasaBinder, attached under the IAASA interface descriptor when the
 * service is constructed.
 */
package com.samsung.aasaservice;

import log.AasaLogger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import core.AasaBinder;

public class AASAService extends Service{

    // Must create a default constructor
    public AASAService() {
        binder = new AasaBinder();
        binder.attachInterface(binder, "com.samsung.aasaservice.IAASA");
    }

    public final AasaBinder binder;
    @Override
    public IBinder onBind(Intent intent) {
        AasaLogger.info("AASA_AASAservice", "onBind()");
        return binder;
    }

    @Override
    public void onCreate() {
        AasaLogger.info("AASA_AASAservice", "onCreate()");
        super.onCreate();
        // The binder exists from construction, but its service and packageManager fields stay
        // unset until onCreate runs.
        binder.service = this;
        binder.packageManager = this.getPackageManager();
    }

    @Override
    public void onDestroy() {
        AasaLogger.info("AASA_AASAservice", "onDestroy()");
        super.onDestroy();
    }
}

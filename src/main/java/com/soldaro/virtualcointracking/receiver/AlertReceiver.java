/*
 * Turns each alarm broadcast into an AlertService run, using startWakefulService so a wake lock
 * keeps the device awake until the service calls completeWakefulIntent.
 */
package com.soldaro.virtualcointracking.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.soldaro.virtualcointracking.services.AlertService;

public class AlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, AlertService.class));
    }
}

/*
 * Starts BatteryService when a package-added, package-removed or package-replaced broadcast
 * arrives, so installs, removals and updates each cause the same service start; other actions do
 * nothing.
 */
package com.solvatia.sdk.chargelocker.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvatia.sdk.chargelocker.battery.service.BatteryService;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception, including the one a null action would raise at the first equals call, is
        // caught and ignored, so the receiver never throws.
        try {
            // The three checks are independent, but a single action can match at most one of them.
            if (intent.getAction().equals(android.content.Intent.ACTION_PACKAGE_ADDED)) {
                Intent intentService = new Intent(context, BatteryService.class);
                context.startService(intentService);
            }
            if (intent.getAction().equals(android.content.Intent.ACTION_PACKAGE_REMOVED)) {
                Intent intentService = new Intent(context, BatteryService.class);
                context.startService(intentService);
            }
            if (intent.getAction().equals(android.content.Intent.ACTION_PACKAGE_REPLACED)) {
                Intent intentService = new Intent(context, BatteryService.class);
                context.startService(intentService);
            }

        }catch (Exception e){

        }
    }
}

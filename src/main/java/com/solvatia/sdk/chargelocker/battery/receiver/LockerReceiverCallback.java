/*
 * Callbacks through which a locker screen receives home presses, battery intents, and date and
 * time strings.
 */
package com.solvatia.sdk.chargelocker.battery.receiver;

import android.content.Intent;

public interface LockerReceiverCallback {

    public void receiveHomeClick();

    public void receiveBatteryData(Intent intent);

    public void receiveDate(String dateString);

    public void receiveTime(String hourString);
}

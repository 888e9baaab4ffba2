/*
 * Declares an empty bean class with no fields or methods.
 */
package com.solvatia.sdk.chargelocker.battery.bean;

public class FacebookNativeAdBean {
}

package com.evranix.consent;

/**
 * Stand-in for the ad-consent SDK's listener: told the status the user chose.
 */
public interface ConsentFormListener {
	void onConsentUpdate(ConsentStatus consentStatus);
}

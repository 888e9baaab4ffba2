package com.evranix.consent;

/**
 * Stand-in for the ad-consent SDK's consent status: the two answers its dialog offers.
 */
public enum ConsentStatus {
	PERSONALIZED, NON_PERSONALIZED
}

package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the ad service's client library (not rebuilt here): no ad ever loads, so every
 * query answers false and the calls that would show one do nothing.
 */
public class AdController {

	public static void initialize(Application application) {
	}

	public static boolean shouldShowAd(Application application) {
		return false;
	}

	public static boolean isInterstitialReady(Application application) {
		return false;
	}

	public static boolean isAdLoaded(Application application) {
		return false;
	}

	public static boolean isAdAvailable(Application application) {
		return false;
	}

	public static boolean isAdReady(Application application) {
		return false;
	}

	public static void showAd() {
	}

	public static void showInterstitial(Activity activity) {
	}
}

package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's cross-promotion loader: no promotion ever loads, so the layout it
 * is given stays empty.
 */
public class CrossPromoLoader {

	public static void load(Application application, LinearLayout layout, int count, String[] keys,
			String[] titles, String[] packages, Integer[] icons) {
	}
}

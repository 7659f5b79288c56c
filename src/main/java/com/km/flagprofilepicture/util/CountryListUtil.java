package com.km.flagprofilepicture.util;

import com.km.flagprofilepicture.flags.Flag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CountryListUtil {

	/** Sorts the list in place by country name, ignoring case, null names last; returns it. */
	public static ArrayList<Flag> sort(ArrayList<Flag> flags) {
		Collections.sort(flags, new Comparator<Flag>() {

			@Override
			public int compare(Flag a, Flag b) {
				return a.country == null ? (b.country == null ? 0 : 1)
						: b.country == null ? -1 : a.country.compareToIgnoreCase(b.country);
			}
		});
		return flags;
	}
}

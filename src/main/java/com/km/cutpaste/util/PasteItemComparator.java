package com.km.cutpaste.util;

import java.util.Comparator;

/** Newest first. */
public class PasteItemComparator implements Comparator<PasteItem> {
	@Override
	public int compare(PasteItem first, PasteItem second) {
		return Long.compare(second.getLastModified(), first.getLastModified());
	}
}

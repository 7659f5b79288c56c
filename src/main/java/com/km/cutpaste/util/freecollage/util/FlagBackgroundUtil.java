package com.km.cutpaste.util.freecollage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** The saved flag cover as the banner across the top of the free collage. */
public final class FlagBackgroundUtil {
	private FlagBackgroundUtil() {
	}

	/**
	 * The cover at storagePath (PreferenceUtil.getImagePath) scaled, keeping its aspect, to
	 * bannerWidth wide, but never wider than the display; null when there is none or it can't be read.
	 */
	public static Bitmap createBackground(Context context, String storagePath, int displayWidth, int bannerWidth) {
		Bitmap cover = storagePath == null ? null : BitmapFactory.decodeFile(storagePath);
		if (cover == null)
			return null;
		int width = Math.min(displayWidth, bannerWidth);
		return Bitmap.createScaledBitmap(cover, width, Math.max(1, width * cover.getHeight() / cover.getWidth()), true);
	}
}

package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.km.flagprofilepicture.util.FlagBitmapLoader;

/** Decodes an image file sampled to fit maxWidth x maxHeight. */
public class BitmapDecoder {
	private final Context context;
	private final int maxWidth, maxHeight;

	public BitmapDecoder(Context context, int maxWidth, int maxHeight) {
		this.context = context;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/** exifRotate: turn the picture as its EXIF orientation says. Null when unreadable. */
	public Bitmap decode(String path, boolean exifRotate) {
		return FlagBitmapLoader.loadBitmap(context, maxWidth, maxHeight, exifRotate, null, path);
	}
}

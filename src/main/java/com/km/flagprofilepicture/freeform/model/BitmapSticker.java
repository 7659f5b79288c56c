package com.km.flagprofilepicture.freeform.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** A ready-made picture (a sticker of the app, or a text picture) on the collage. */
public class BitmapSticker extends Sticker {
	public BitmapSticker(Bitmap bitmap, Resources res) {
		super(bitmap, res);
	}
}

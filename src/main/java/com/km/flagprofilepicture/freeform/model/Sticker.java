package com.km.flagprofilepicture.freeform.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** A movable picture on the free collage. */
public abstract class Sticker extends com.km.cutpaste.util.freecollage.objects.PhotoSticker {
	/** What the user asks of a sticker (a long press asks to delete it). */
	public enum Action {
		DELETE
	}

	public Sticker(Bitmap bitmap, Resources res) {
		super(bitmap, res);
	}
}

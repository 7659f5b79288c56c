package com.km.cutpaste.util.freecollage.objects;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** A cut image pasted onto the picture; it moves like any other sticker. */
public class PastedSticker extends PhotoSticker {
	public PastedSticker(Bitmap bitmap, Resources res) {
		super(bitmap, res);
	}
}

package com.km.flagprofilepicture.freeform.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** A photo from the gallery on the collage. */
public class PhotoSticker extends Sticker {
	/** How a sticker's picture is mirrored about its centre. */
	public enum FlipState {
		NONE, HORIZONTAL, VERTICAL
	}

	public PhotoSticker(Bitmap bitmap, Resources res) {
		super(bitmap, res);
	}

	/** The file the photo came from. */
	public void setImagePath(String path) {
		setPath(path);
	}
}

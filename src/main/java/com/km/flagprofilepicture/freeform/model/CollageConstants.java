package com.km.flagprofilepicture.freeform.model;

import android.os.Environment;

import com.km.flagprofilepicture.R;

/** Fixed values of the free collage. */
public final class CollageConstants {
	/** The collage's own folder on external storage. */
	public static final String OUTPUT_FOLDER = Environment.getExternalStorageDirectory().getPath()
			+ "/FlagsOnPhotos/Collage";
	/** Icons of the texture categories shown in the texture panel. */
	public static final int[] CATEGORY_ICONS = { R.drawable.texture_paper, R.drawable.texture_wood,
			R.drawable.texture_stone, R.drawable.texture_fabric };

	private CollageConstants() {
	}
}

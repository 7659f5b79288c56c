package com.km.cutpaste.util;

import android.content.Context;
import android.os.Environment;

import com.km.flagprofilepicture.R;

/**
 * Where the saved cuts live. R.string.image_path ("/FlagCutPaste/image_") names both: its folder
 * on external storage is {@link #directory}, its last part is {@link #prefix} of the file names.
 */
public class AppPaths {
	public static String directory;
	public static String prefix;

	/** Fills both fields; ApplicationController calls it when the app starts. */
	public static void init(Context context) {
		String path = context.getString(R.string.image_path);
		int slash = path.lastIndexOf('/');
		directory = Environment.getExternalStorageDirectory() + path.substring(0, slash);
		prefix = path.substring(slash + 1);
	}
}

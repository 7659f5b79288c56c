package com.km.cutpaste.util;

import android.content.DialogInterface;

/** Told which texture (drawable id) the user picked; a texture dialog's clicks also come to it. */
public interface OnTextureSelectedListener extends DialogInterface.OnClickListener {
	void onTextureSelected(int resId);
}

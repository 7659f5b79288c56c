package com.km.flagprofilepicture.freeform.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;

import com.km.textartlib.TextArtLibActivity;

/** Text in a system font family, drawn into the sticker's bitmap; it can be mirrored. */
public class TextSticker extends Sticker {
	private final String font;
	private final String text;
	private final int textSize;
	private final int color;
	private PhotoSticker.FlipState flipState = PhotoSticker.FlipState.NONE;

	/** colorHex is color as "#AARRGGBB", as the caller has it. */
	public TextSticker(String font, String text, int size, int color, String colorHex, Resources res,
			Context context) {
		super(TextArtLibActivity.renderText(font, text, size, color), res);
		this.font = font;
		this.text = text;
		this.textSize = size;
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public String getText() {
		return text;
	}

	public String getFont() {
		return font;
	}

	public int getTextSize() {
		return textSize;
	}

	public PhotoSticker.FlipState getFlipState() {
		return flipState;
	}

	public void setFlipState(PhotoSticker.FlipState flipState) {
		this.flipState = flipState;
	}

	/** The placement, with the text mirrored about its centre as the flip state says. */
	@Override
	public Matrix getMatrix() {
		Matrix m = super.getMatrix();
		if (flipState != PhotoSticker.FlipState.NONE)
			m.preScale(flipState == PhotoSticker.FlipState.HORIZONTAL ? -1 : 1,
					flipState == PhotoSticker.FlipState.VERTICAL ? -1 : 1,
					getBitmap().getWidth() / 2f, getBitmap().getHeight() / 2f);
		return m;
	}
}

package com.km.drawonphotolib.settings;

/** The last brush's settings, handed back to the colour panel when it opens again. */
public class PaintSettings {
	private int color;
	private int alpha;
	private int size;
	private int shape;
	private int style;

	public void setColor(int color) {
		this.color = color;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public void setStyle(int style) {
		this.style = style;
	}
}

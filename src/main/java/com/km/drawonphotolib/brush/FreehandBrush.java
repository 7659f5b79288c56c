package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** The freehand brush: strokes of one colour, alpha and width. */
public class FreehandBrush implements DrawingObject {
	private int color;
	private int alpha = 255;
	private float size;
	private int shape;
	private int style = BrushStyles.DEFAULT_STYLE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	/** A freehand stroke is as wide as the brush: the same value as the size. */
	public void setStrokeWidth(float width) {
		this.size = width;
	}

	public int getShape() {
		return shape;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
}

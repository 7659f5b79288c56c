package com.km.drawonphotolib.brushstyles;

/** Brush styles: plain strokes are the only one. */
public final class BrushStyles {
	public static final int DEFAULT_STYLE = 0;

	private BrushStyles() {
	}
}

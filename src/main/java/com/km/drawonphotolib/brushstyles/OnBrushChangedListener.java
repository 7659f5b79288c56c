package com.km.drawonphotolib.brushstyles;

/** Told of a new brush (a {@link com.km.drawonphotolib.brush.DrawingObject}). */
public interface OnBrushChangedListener {
	void onBrushChanged(Object brush);
}

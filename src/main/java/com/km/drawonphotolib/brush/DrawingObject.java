package com.km.drawonphotolib.brush;

/** A brush as the drawing view reads it: colour, alpha, size (the stroke width), shape and style. */
public interface DrawingObject {
	int getColor();

	int getAlpha();

	float getSize();

	int getShape();

	int getStyle();
}

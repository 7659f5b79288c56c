package com.km.flagprofilepicture.models;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Holds a path with its color, stroke width and paint: one freehand stroke of the free collage.
 */
public class StrokePath {
	private Path path;
	private int color;
	private Paint paint;
	private int strokeWidth;
	public StrokePath(Path path, int color,int strokeWidth, Paint paint) {
		this.path = path;
		this.color = color;
		this.paint = paint;
		this.strokeWidth=strokeWidth;
	}

	public Path getPath() {
		return path;
	}

	public Paint getPaint() {
		return paint;
	}

}

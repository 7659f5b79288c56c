package com.km.cutpaste.util.freecollage.objects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A bitmap that can be moved, scaled and turned: it keeps the view position of its centre, its
 * scale and its angle (radians). A selected sticker is drawn with a frame.
 */
public class PhotoSticker {
	private final Bitmap bitmap;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String path;
	private boolean selected;
	private float centerX, centerY, scale = 1, angle;

	public PhotoSticker(Bitmap bitmap, Resources res) {
		this.bitmap = bitmap;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2 * res.getDisplayMetrics().density);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/** A bitmap sticker has no content to edit: every sticker moves, scales and turns alike. */
	public void setEditable(boolean editable) {
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScale() {
		return scale;
	}

	public float getAngle() {
		return angle;
	}

	public void setPosition(float centerX, float centerY, float scale, float angle) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.scale = scale;
		this.angle = angle;
	}

	/** Scale 1, angle 0, the bitmap's top-left corner at (left, top). */
	public void placeAt(float left, float top) {
		setPosition(left + bitmap.getWidth() / 2f, top + bitmap.getHeight() / 2f, 1, 0);
	}

	/** Scaled to fit inside bounds (never enlarged), centred in them, angle 0. */
	public void placeInside(RectF bounds) {
		float fit = Math.min(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
		setPosition(bounds.centerX(), bounds.centerY(), Math.min(1, fit), 0);
	}

	/** Whether the view point (x, y) lies on the turned, scaled bitmap. */
	public boolean contains(float x, float y) {
		Matrix inverse = new Matrix();
		if (!getMatrix().invert(inverse))
			return false;
		float[] p = { x, y };
		inverse.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
	}

	/** Maps bitmap pixels to view coordinates. */
	public Matrix getMatrix() {
		Matrix m = new Matrix();
		m.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
		m.postScale(scale, scale);
		m.postRotate((float) Math.toDegrees(angle));
		m.postTranslate(centerX, centerY);
		return m;
	}

	public void draw(Canvas canvas) {
		Matrix m = getMatrix();
		canvas.drawBitmap(bitmap, m, bitmapPaint);
		if (selected) {
			canvas.save();
			canvas.concat(m);
			float width = framePaint.getStrokeWidth();
			framePaint.setStrokeWidth(width / scale);
			canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), framePaint);
			framePaint.setStrokeWidth(width);
			canvas.restore();
		}
	}
}

package com.km.flagprofilepicture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.km.cutpaste.util.StickerView;

/**
 * Draws the picked photo fitted to the view and the flag stretched over it, see-through by
 * setAlphaValue.
 */
public class StickerViewPath extends View {

	private Bitmap flagBitmap;
	private Bitmap pickedBitmap;
	private final Paint flagPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public StickerViewPath(Context context, AttributeSet attrs) {
		super(context, attrs);
		flagPaint.setAlpha(100);
	}

	public void setFlagBitmap(Bitmap bitmap) {
		flagBitmap = bitmap;
		invalidate();
	}

	public void setPickedBitmap(Bitmap bitmap) {
		pickedBitmap = bitmap;
		invalidate();
	}

	/** The flag's alpha, 0 (hidden) to 255 (opaque). */
	public void setAlphaValue(int alpha) {
		flagPaint.setAlpha(alpha);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF bounds = new RectF(0, 0, getWidth(), getHeight());
		if (pickedBitmap != null) {
			Matrix fit = StickerView.fitMatrix(pickedBitmap, this);
			bounds.set(0, 0, pickedBitmap.getWidth(), pickedBitmap.getHeight());
			fit.mapRect(bounds);
			canvas.drawBitmap(pickedBitmap, fit, null);
		}
		if (flagBitmap != null)
			canvas.drawBitmap(flagBitmap, null, bounds, flagPaint);
	}

	/** The photo at its own size with the flag over it; the flag alone when there is no photo. */
	public Bitmap getResultBitmap() {
		Bitmap base = pickedBitmap != null ? pickedBitmap : flagBitmap;
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		if (pickedBitmap != null)
			canvas.drawBitmap(pickedBitmap, 0, 0, null);
		if (flagBitmap != null)
			canvas.drawBitmap(flagBitmap, null, new Rect(0, 0, base.getWidth(), base.getHeight()),
					pickedBitmap != null ? flagPaint : null);
		return result;
	}
}

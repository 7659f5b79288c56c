package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.util.freecollage.objects.PhotoSticker;
import com.km.cutpaste.util.freecollage.objects.TouchController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A picture fitted to the view with stickers over it, on an optional tiled texture. In cut mode
 * a finger draws a lasso instead, reported in the picture's pixels when the finger lifts.
 */
public class StickerView extends View implements TouchController.OnLongPressListener {

	public interface OnActionListener {
		void onPathUpdated(RectF rectF, Path path, List<Point> points);

		void showStickerOptions(Object sticker, TouchController.PointInfo point);
	}

	/** Added from background tasks too, hence a list that may change while it is drawn. */
	private final List<PhotoSticker> stickers = new CopyOnWriteArrayList<PhotoSticker>();
	private final TouchController touchController;
	private final Paint lassoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint texturePaint = new Paint();
	private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Path lasso = new Path();
	private final List<Point> lassoPoints = new ArrayList<Point>();
	private OnActionListener listener;
	private Bitmap image;
	private boolean cutMode;

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchController = new TouchController(this, stickers, this);
		lassoPaint.setStyle(Paint.Style.STROKE);
		lassoPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		lassoPaint.setColor(Color.RED);
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
		invalidate();
	}

	public void setMode(boolean cut) {
		cutMode = cut;
	}

	public void addSticker(PhotoSticker sticker) {
		stickers.add(sticker);
	}

	/** Fits the last added sticker inside bounds, or inside the middle of the view when null. */
	public void arrangeSticker(Context context, RectF bounds) {
		if (bounds == null)
			bounds = new RectF(getWidth() / 4f, getHeight() / 4f, getWidth() * 3 / 4f, getHeight() * 3 / 4f);
		stickers.get(stickers.size() - 1).placeInside(bounds);
	}

	/** Puts the last added sticker at its own size with its top-left at topLeft; select: show it selected. */
	public void positionSticker(Context context, boolean select, int[] topLeft) {
		PhotoSticker last = stickers.get(stickers.size() - 1);
		for (PhotoSticker sticker : stickers)
			sticker.setSelected(select && sticker == last);
		last.placeAt(topLeft[0], topLeft[1]);
	}

	public void removeSticker(Object sticker) {
		stickers.remove(sticker);
	}

	public boolean hasStickers() {
		return !stickers.isEmpty();
	}

	public void setBackgroundTexture(int resId) {
		Bitmap tile = BitmapFactory.decodeResource(getResources(), resId);
		texturePaint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		invalidate();
	}

	/** The texture and the stickers, without the picture, at the view's size. */
	public Bitmap getTextureBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawTexture(canvas);
		drawStickers(canvas);
		return bitmap;
	}

	/** Maps the bitmap's pixels into the view, fitted and centred. */
	public static Matrix fitMatrix(Bitmap bitmap, View view) {
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
		return matrix;
	}

	private void drawTexture(Canvas canvas) {
		if (texturePaint.getShader() != null)
			canvas.drawPaint(texturePaint);
	}

	private void drawStickers(Canvas canvas) {
		for (PhotoSticker sticker : stickers)
			sticker.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawTexture(canvas);
		if (image != null)
			canvas.drawBitmap(image, fitMatrix(image, this), imagePaint);
		drawStickers(canvas);
		if (cutMode)
			canvas.drawPath(lasso, lassoPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!cutMode)
			return touchController.onTouchEvent(event);
		if (image == null)
			return false;
		Matrix toImage = new Matrix();
		fitMatrix(image, this).invert(toImage);
		float[] p = { event.getX(), event.getY() };
		toImage.mapPoints(p);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lasso.reset();
			lassoPoints.clear();
			lasso.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			lasso.lineTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			lasso.lineTo(event.getX(), event.getY());
			lasso.close();
			break;
		}
		lassoPoints.add(new Point(Math.round(p[0]), Math.round(p[1])));
		if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
			Path path = new Path();
			lasso.transform(toImage, path);
			RectF bounds = new RectF();
			path.computeBounds(bounds, true);
			listener.onPathUpdated(bounds, path, lassoPoints);
		}
		invalidate();
		return true;
	}

	@Override
	public void onLongPress(PhotoSticker sticker, TouchController.PointInfo point) {
		if (listener != null)
			listener.showStickerOptions(sticker, point);
	}
}

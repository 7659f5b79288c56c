package com.km.flagprofilepicture.freeform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.util.freecollage.objects.PhotoSticker;
import com.km.cutpaste.util.freecollage.objects.TouchController;
import com.km.drawonphotolib.brush.DrawingObject;
import com.km.flagprofilepicture.freeform.model.Sticker;
import com.km.flagprofilepicture.models.StrokePath;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The free collage: the flag cover across the top, the stickers over it (topmost last) and the
 * freehand strokes over all. Touch moves, scales and turns stickers, or in freehand mode draws
 * strokes with the current brush. Nothing else is drawn, so the rest stays transparent.
 */
public class StickerViewFreeCollage extends View implements TouchController.OnLongPressListener {
	public interface OnTapListener {
		void onDeleteRequested(Object sticker, Sticker.Action action);
	}

	/** While true (the collage is being captured) stickers are drawn without their selection frame. */
	public boolean isSaving;
	/** Stickers may be added from a background thread while the view draws. */
	private final List<Sticker> images = new CopyOnWriteArrayList<Sticker>();
	private final List<StrokePath> strokes = new ArrayList<StrokePath>();
	private final List<StrokePath> undone = new ArrayList<StrokePath>();
	private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final TouchController touchController;
	private OnTapListener tapListener;
	private Bitmap flag;
	private boolean freeHand;
	private Path stroke;

	public StickerViewFreeCollage(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchController = new TouchController(this, images, this);
		brush.setStyle(Paint.Style.STROKE);
		brush.setStrokeCap(Paint.Cap.ROUND);
		brush.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnTapListener(OnTapListener listener) {
		tapListener = listener;
	}

	/** The flag cover, drawn across the top at the view's width. */
	public void setFlagBackground(Bitmap bitmap) {
		flag = bitmap;
		invalidate();
	}

	public void setDrawColor(int color) {
		brush.setColor(color);
	}

	/** The brush (a {@link DrawingObject}) of the next strokes: its colour, alpha and size as width. */
	public void setDrawingObject(Object drawingObject) {
		DrawingObject object = (DrawingObject) drawingObject;
		brush.setColor(object.getColor());
		brush.setAlpha(object.getAlpha());
		brush.setStrokeWidth(object.getSize());
	}

	public void setFreHandDrawMode(boolean freeHand) {
		this.freeHand = freeHand;
	}

	/** The live list of stickers, topmost last. */
	public List<Sticker> getImages() {
		return images;
	}

	public void addImage(Sticker sticker) {
		images.add(sticker);
		postInvalidate();
	}

	public void removeImage(Object sticker) {
		images.remove(sticker);
		invalidate();
	}

	/** Whether anything was added: a sticker or a stroke. */
	public boolean hasImages() {
		return !images.isEmpty() || !strokes.isEmpty();
	}

	/** Fits the last sticker inside bounds; with null bounds inside the flag (the whole view without one). */
	public void placeLastImage(Context context, RectF bounds) {
		images.get(images.size() - 1).placeInside(bounds != null ? bounds : new RectF(0, 0, getWidth(), flagHeight()));
		postInvalidate();
	}

	/** Puts the last sticker's top-left corner at topLeft, at its own size; select: it becomes the selected one. */
	public void placeLastImageAt(Context context, boolean select, int[] topLeft) {
		Sticker last = images.get(images.size() - 1);
		last.placeAt(topLeft[0], topLeft[1]);
		if (select)
			for (Sticker sticker : images)
				sticker.setSelected(sticker == last);
		postInvalidate();
	}

	/** Takes the last stroke away (redo brings it back). */
	public void undo() {
		if (!strokes.isEmpty())
			undone.add(strokes.remove(strokes.size() - 1));
		invalidate();
	}

	public void redo() {
		if (!undone.isEmpty())
			strokes.add(undone.remove(undone.size() - 1));
		invalidate();
	}

	private int flagHeight() {
		return flag == null ? getHeight() : getWidth() * flag.getHeight() / flag.getWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (flag != null)
			canvas.drawBitmap(flag, null, new RectF(0, 0, getWidth(), flagHeight()), bitmapPaint);
		for (Sticker sticker : images) {
			if (isSaving)
				canvas.drawBitmap(sticker.getBitmap(), sticker.getMatrix(), bitmapPaint);
			else
				sticker.draw(canvas);
		}
		for (StrokePath s : strokes)
			canvas.drawPath(s.getPath(), s.getPaint());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!freeHand)
			return touchController.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stroke = new Path();
			stroke.moveTo(event.getX(), event.getY());
			strokes.add(new StrokePath(stroke, brush.getColor(), (int) brush.getStrokeWidth(), new Paint(brush)));
			undone.clear();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (stroke == null)
				return false;
			for (int i = 0; i < event.getHistorySize(); i++)
				stroke.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			stroke.lineTo(event.getX(), event.getY());
			if (event.getActionMasked() == MotionEvent.ACTION_UP)
				stroke = null;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	public void onLongPress(PhotoSticker sticker, TouchController.PointInfo point) {
		if (tapListener != null)
			tapListener.onDeleteRequested(sticker, Sticker.Action.DELETE);
	}
}

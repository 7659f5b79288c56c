package com.km.flagtattos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.util.StickerView;
import com.km.cutpaste.util.freecollage.objects.PhotoSticker;
import com.km.cutpaste.util.freecollage.objects.TouchController;

import java.util.ArrayList;
import java.util.List;

/** Shows the photo fitted in the view with flag stickers over it that touch moves, scales and turns. */
public class StickerViewFlagTattoos extends View implements TouchController.OnLongPressListener {
	public interface StickerActionListener {
		void showStickerOptions(Object sticker, TouchController.PointInfo point);
	}

	private final List<PhotoSticker> stickers = new ArrayList<PhotoSticker>();
	private final TouchController controller = new TouchController(this, stickers, this);
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private StickerActionListener listener;
	private Bitmap photo;

	public StickerViewFlagTattoos(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnActionListener(StickerActionListener listener) {
		this.listener = listener;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
		invalidate();
	}

	public void addSticker(PhotoSticker sticker) {
		stickers.add(sticker);
	}

	/** Puts the last added sticker, unscaled and unturned, with its top-left corner at topLeft (view coordinates); context and firstTime are not needed. */
	public void placeStickers(Context context, boolean firstTime, int[] topLeft) {
		if (!stickers.isEmpty())
			stickers.get(stickers.size() - 1).placeAt(topLeft[0], topLeft[1]);
		invalidate();
	}

	public void removeSticker(Object sticker) {
		stickers.remove(sticker);
		invalidate();
	}

	public boolean hasStickers() {
		return !stickers.isEmpty();
	}

	/** The photo at its own size with the stickers drawn where they show over it. */
	public Bitmap getFinalBitmap() {
		Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Matrix viewToPhoto = new Matrix();
		StickerView.fitMatrix(photo, this).invert(viewToPhoto);
		for (PhotoSticker sticker : stickers) {
			Matrix m = sticker.getMatrix();
			m.postConcat(viewToPhoto);
			canvas.drawBitmap(sticker.getBitmap(), m, paint);
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (photo != null)
			canvas.drawBitmap(photo, StickerView.fitMatrix(photo, this), paint);
		for (PhotoSticker sticker : stickers)
			sticker.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return controller.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public void onLongPress(PhotoSticker sticker, TouchController.PointInfo point) {
		if (listener != null)
			listener.showStickerOptions(sticker, point);
	}
}

package com.km.cutpaste.helpview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.km.cutpaste.helpview.model.HelpInfo;
import com.km.cutpaste.util.StickerView;
import com.km.flagprofilepicture.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows how to cut: over the help picture a finger draws a lasso round it, one step at a time;
 * when the lasso closes the listener gets onCutComplete.
 */
public class HelpCutView extends View {

	public interface OnActionListener {
		void onCutComplete(RectF rectF, Path cropPath, List<Point> points);

		void onAction(Object data, HelpInfo info);
	}

	private static final int STEPS = 36;
	private static final int STEP_MILLIS = 50;

	private final Bitmap picture;
	private final Handler handler = new Handler();
	private final Paint lassoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fingerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path lasso = new Path();
	private final List<Point> points = new ArrayList<Point>();
	private OnActionListener listener;
	private int step;

	private final Runnable stepRunnable = new Runnable() {
		@Override
		public void run() {
			addPoint();
			if (step < STEPS) {
				handler.postDelayed(this, STEP_MILLIS);
			} else {
				lasso.close();
				if (listener != null) {
					RectF bounds = new RectF();
					lasso.computeBounds(bounds, true);
					listener.onCutComplete(bounds, lasso, points);
				}
			}
			invalidate();
		}
	};

	public HelpCutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		picture = BitmapFactory.decodeResource(getResources(), R.drawable.help_transprant);
		lassoPaint.setStyle(Paint.Style.STROKE);
		lassoPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		lassoPaint.setColor(Color.RED);
		fingerPaint.setColor(0x99FFFFFF);
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	/** Stops and clears the lasso. */
	public void reset() {
		stopAnimation();
		step = 0;
		lasso.reset();
		points.clear();
		invalidate();
	}

	public void startAnimation() {
		handler.postDelayed(stepRunnable, STEP_MILLIS);
	}

	public void stopAnimation() {
		handler.removeCallbacks(stepRunnable);
	}

	/** The next point of the lasso: an ellipse round the middle of the picture, from the top. */
	private void addPoint() {
		double angle = 2 * Math.PI * step / STEPS - Math.PI / 2;
		int x = (int) (getWidth() / 2 + getWidth() * 0.35 * Math.cos(angle));
		int y = (int) (getHeight() / 2 + getHeight() * 0.35 * Math.sin(angle));
		if (step == 0)
			lasso.moveTo(x, y);
		else
			lasso.lineTo(x, y);
		points.add(new Point(x, y));
		step++;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(picture, StickerView.fitMatrix(picture, this), null);
		canvas.drawPath(lasso, lassoPaint);
		if (!points.isEmpty()) {
			Point finger = points.get(points.size() - 1);
			canvas.drawCircle(finger.x, finger.y, 12 * getResources().getDisplayMetrics().density, fingerPaint);
		}
	}
}

package com.km.drawonphotolib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.km.drawonphotolib.brush.FreehandBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushChangedListener;
import com.km.drawonphotolib.settings.PaintSettings;

/**
 * The brush panel: a row of colour swatches, a size bar and a cancel button. It is a view, not a
 * window: the caller adds {@link #getView()} to its layout, then show() and dismiss() show it and
 * take it away again. A swatch closes the panel and hands on a freehand brush of its colour.
 */
public class ColorPickerDialog {
	private static final int[] COLORS = { Color.BLACK, Color.WHITE, Color.RED, 0xFFFF9800,
			Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA };
	private static final int DEFAULT_SIZE = 15;

	public interface OnColorSelectedListener {
		void onColorSelected(ColorPickerDialog dialog, int color);

		void onCancel(ColorPickerDialog dialog);
	}

	private final LinearLayout view;
	private boolean showing;

	/** color and the flag are the callers' current state; settings (may be null) gives the size. */
	public ColorPickerDialog(Context context, int color, boolean flag,
			final OnColorSelectedListener colorListener, final OnBrushChangedListener brushListener,
			PaintSettings settings) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(0xEE303030);
		view.setClickable(true);
		final SeekBar sizeBar = new SeekBar(context);
		sizeBar.setMax(60);
		sizeBar.setProgress(settings != null && settings.getSize() > 0 ? settings.getSize() : DEFAULT_SIZE);

		LinearLayout swatches = new LinearLayout(context);
		int side = (int) (40 * context.getResources().getDisplayMetrics().density);
		for (final int c : COLORS) {
			View swatch = new View(context);
			swatch.setBackgroundColor(c);
			swatch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FreehandBrush brush = new FreehandBrush();
					brush.setColor(c);
					brush.setAlpha(Color.alpha(c));
					brush.setSize(Math.max(1, sizeBar.getProgress()));
					brush.setStyle(BrushStyles.DEFAULT_STYLE);
					dismiss();
					colorListener.onColorSelected(ColorPickerDialog.this, c);
					brushListener.onBrushChanged(brush);
				}
			});
			swatches.addView(swatch, new LinearLayout.LayoutParams(0, side, 1));
		}
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				colorListener.onCancel(ColorPickerDialog.this);
			}
		});
		view.addView(swatches);
		view.addView(sizeBar);
		view.addView(cancel);
	}

	public View getView() {
		return view;
	}

	/** Marks the panel shown: the caller has added {@link #getView()} to its layout. */
	public void show() {
		showing = true;
	}

	/** Hides the panel and takes it out of the layout it was added to. */
	public void dismiss() {
		showing = false;
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}

	public boolean isShowing() {
		return showing;
	}
}

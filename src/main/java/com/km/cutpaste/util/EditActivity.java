package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.km.flagprofilepicture.R;

/**
 * Shows the cut image at "editimagepath"; a finger erases from it. Done saves the result as a
 * new cut and returns its path as "path".
 */
public class EditActivity extends Activity implements View.OnTouchListener {
	private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ImageView imageView;
	private Bitmap image;
	private Canvas canvas;
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		Bitmap decoded = BitmapFactory.decodeFile(getIntent().getStringExtra("editimagepath"));
		if (decoded == null) {
			Toast.makeText(this, R.string.unable_to_load_photo, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		image = decoded.copy(Bitmap.Config.ARGB_8888, true);
		canvas = new Canvas(image);
		eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraser.setStyle(Paint.Style.STROKE);
		eraser.setStrokeCap(Paint.Cap.ROUND);
		eraser.setStrokeWidth(Math.max(image.getWidth(), image.getHeight()) / 12f);
		imageView = (ImageView) findViewById(R.id.imageViewEdit);
		imageView.setImageBitmap(image);
		imageView.setOnTouchListener(this);
	}

	/** Erases along the finger's way, in the image's pixels. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Matrix toImage = new Matrix();
		imageView.getImageMatrix().invert(toImage);
		float[] p = { event.getX(), event.getY() };
		toImage.mapPoints(p);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = p[0];
			lastY = p[1];
		}
		canvas.drawLine(lastX, lastY, p[0], p[1], eraser);
		lastX = p[0];
		lastY = p[1];
		imageView.invalidate();
		return true;
	}

	public void onDone(View v) {
		String path = CutActivity.savePng(image);
		if (path == null) {
			Toast.makeText(this, R.string.check_disk_space, Toast.LENGTH_LONG).show();
		} else {
			setResult(RESULT_OK, new Intent().putExtra("path", path));
		}
		finish();
	}
}

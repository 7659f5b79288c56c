package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.km.cutpaste.util.freecollage.objects.TouchController;
import com.km.cutpaste.util.freecollage.util.IoUtil;
import com.km.flagprofilepicture.R;
import com.km.flagprofilepicture.crop.CropBitmapHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Cuts part of the photo at "url": the user draws a lasso round it; Done saves the part inside
 * the lasso (or CutMainActivity.shape fitted in the lasso's bounds) as a transparent PNG among
 * the saved cuts. With "result return" the saved file's path goes back as "path".
 */
public class CutActivity extends Activity implements StickerView.OnActionListener {
	/** Set when the cut home screen shows again. */
	public static boolean resumed;

	private Bitmap photo;
	private Path lasso;
	private boolean resultReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut);
		resultReturn = getIntent().getBooleanExtra("result return", false);
		findViewById(R.id.buttonErase).setVisibility(resultReturn ? View.VISIBLE : View.GONE);
		StickerView stickerView = (StickerView) findViewById(R.id.sticker);
		stickerView.setMode(true);
		stickerView.setOnActionListener(this);
		DisplayMetrics screen = getResources().getDisplayMetrics();
		photo = new BitmapDecoder(this, screen.widthPixels, screen.heightPixels)
				.decode(getIntent().getStringExtra("url"), true);
		if (photo == null) {
			Toast.makeText(this, R.string.unable_to_load_photo, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		stickerView.setImage(photo);
	}

	@Override
	public void onPathUpdated(RectF rectF, Path path, List<Point> points) {
		lasso = path;
	}

	@Override
	public void showStickerOptions(Object sticker, TouchController.PointInfo point) {
	}

	public void onDone(View v) {
		save(false);
	}

	/** Saves as Done does, then has the calling screen open the eraser on the cut. */
	public void onErase(View v) {
		save(true);
	}

	private void save(boolean erase) {
		Bitmap cut = lasso == null ? null : cut(photo, lasso, CutMainActivity.shape);
		if (cut == null) {
			Toast.makeText(this, R.string.cut_draw_first, Toast.LENGTH_SHORT).show();
			return;
		}
		String path = savePng(cut);
		if (path == null) {
			Toast.makeText(this, R.string.check_disk_space, Toast.LENGTH_LONG).show();
		} else if (resultReturn) {
			setResult(RESULT_OK, new Intent().putExtra("path", path).putExtra("open advance edit", erase));
		} else {
			Toast.makeText(this, R.string.cut_saved, Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	/**
	 * The photo inside the mask, transparent elsewhere, trimmed to the mask's bounds within the
	 * photo. The mask is the lasso, or for another shape that shape in the middle of the
	 * lasso's bounds, as large as fits. Null when the mask covers no pixel of the photo.
	 */
	public static Bitmap cut(Bitmap photo, Path lasso, CutMainActivity.CutShape shape) {
		RectF bounds = new RectF();
		lasso.computeBounds(bounds, true);
		Path mask = shape == CutMainActivity.CutShape.FREE_FORM ? lasso : shapePath(shape, bounds);
		mask.computeBounds(bounds, true);
		Rect trim = new Rect();
		bounds.roundOut(trim);
		if (!trim.intersect(0, 0, photo.getWidth(), photo.getHeight()) || trim.isEmpty())
			return null;
		Bitmap result = Bitmap.createBitmap(trim.width(), trim.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.translate(-trim.left, -trim.top);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawPath(mask, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(photo, 0, 0, paint);
		return result;
	}

	/** The shape inside the square of the bounds' shorter side, centred in them. */
	private static Path shapePath(CutMainActivity.CutShape shape, RectF bounds) {
		float r = Math.min(bounds.width(), bounds.height()) / 2;
		RectF square = new RectF(bounds.centerX() - r, bounds.centerY() - r, bounds.centerX() + r, bounds.centerY() + r);
		if (shape == CutMainActivity.CutShape.SQUARE) {
			Path path = new Path();
			path.addRect(square, Path.Direction.CW);
			return path;
		}
		// CropBitmapHelper's shape codes: 2 circle, 4 star, 5 heart
		return CropBitmapHelper.shapePath(shape == CutMainActivity.CutShape.CIRCLE ? 2
				: shape == CutMainActivity.CutShape.STAR ? 4 : 5, square);
	}

	/**
	 * Writes the bitmap as a PNG named AppPaths.prefix + millis into AppPaths.directory. Returns
	 * its path, or null when it cannot be written.
	 */
	static String savePng(Bitmap bitmap) {
		File dir = new File(AppPaths.directory);
		dir.mkdirs();
		File file = new File(dir, AppPaths.prefix + System.currentTimeMillis() + ".png");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getPath() : null;
		} catch (IOException e) {
			return null;
		} finally {
			IoUtil.closeQuietly(out);
		}
	}
}

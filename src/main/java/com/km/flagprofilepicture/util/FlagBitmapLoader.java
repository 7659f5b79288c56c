/*
 * Decodes a photo from a file path or, when the path is null, from a content URI, sampled down to
 * near a wanted size and, if asked, turned upright by its EXIF orientation. Both public methods go
 * through decode, which opens the source up to three times through open: for the bounds, for the
 * pixels and for the orientation tag. loadBitmap turns any IOException into null;
 * decodeScaledBitmap passes it on.
 */
package com.km.flagprofilepicture.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;

import com.km.cutpaste.util.freecollage.util.IoUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picked photo sampled down by powers of two while it still covers the wanted size.
 */
public class FlagBitmapLoader {

	/** The photo at path (or, when path is null, at uri) for a width x height view; null when unreadable. */
	public static Bitmap loadBitmap(Context context, int width, int height, boolean exifRotate, Uri uri, String path) {
		try {
			// decode throws IOException both for unreadable sources and for content that
			// BitmapFactory cannot decode, so either case gives null here.
			return decode(context, width, height, exifRotate, uri, path);
		} catch (IOException e) {
			return null;
		}
	}

	/** The photo at path for the screen, turned by its EXIF orientation. */
	public static Bitmap decodeScaledBitmap(String path, Point screen) throws IOException {
		// The null context is only safe because open uses the context just when path is null, so
		// path must not be null here.
		return decode(null, screen.x, screen.y, true, null, path);
	}

	private static Bitmap decode(Context context, int width, int height, boolean exifRotate, Uri uri, String path)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		// Each pass opens a fresh stream, since the previous one has been read and closed.
		InputStream in = open(context, uri, path);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			IoUtil.closeQuietly(in);
		}
		// Doubles sample while one more halving still leaves both sides at least the wanted size;
		// Math.max keeps a zero target from looping forever. Example: a 4000x3000 photo for
		// 1080x720: at 1, 2000>=1080 and 1500>=720 so sample becomes 2; at 2, 1000<1080 stops,
		// decoding 2000x1500.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= Math.max(width, 1)
				&& options.outHeight / (sample * 2) >= Math.max(height, 1))
			sample *= 2;
		// New options, so inJustDecodeBounds is off again and the real pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap;
		in = open(context, uri, path);
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			IoUtil.closeQuietly(in);
		}
		// decodeStream returns null for data it cannot decode.
		if (bitmap == null)
			throw new IOException("Not a picture: " + (path != null ? path : uri));
		if (!exifRotate)
			return bitmap;
		int orientation;
		in = open(context, uri, path);
		try {
			orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} finally {
			IoUtil.closeQuietly(in);
		}
		// Only the three pure rotations are applied; any other orientation value, including a
		// missing tag, gives 0 and returns the decoded bitmap as is.
		int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		if (degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// For 90 and 270 degrees the result has width and height swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static InputStream open(Context context, Uri uri, String path) throws IOException {
		// A path takes precedence over the URI whenever both are given.
		return path != null ? new FileInputStream(path) : context.getContentResolver().openInputStream(uri);
	}
}

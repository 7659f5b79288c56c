package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.km.cutpaste.util.freecollage.util.IoUtil;
import com.km.flagprofilepicture.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns typed text into a picture: Done draws the text on a transparent PNG in the app's files and
 * returns its path as "textimgurl".
 */
public class TextArtLibActivity extends Activity {
	private static final int TEXT_SIZE = 96;
	private EditText textField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_art);
		textField = (EditText) findViewById(R.id.editTextArt);
	}

	/** The text in the system font family font, as a transparent bitmap just large enough for it. */
	public static Bitmap renderText(String font, String text, int size, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(font, Typeface.NORMAL));
		paint.setTextSize(size);
		paint.setColor(color);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
				(int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
		return bitmap;
	}

	public void onClickDone(View view) {
		String text = textField.getText().toString();
		if (text.trim().isEmpty())
			return;
		File file = new File(getFilesDir(), "text_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			renderText("sans-serif", text, TEXT_SIZE, Color.BLACK).compress(Bitmap.CompressFormat.PNG, 100, out);
			setResult(RESULT_OK, new Intent().putExtra("textimgurl", file.getPath()));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		} finally {
			IoUtil.closeQuietly(out);
		}
		finish();
	}
}

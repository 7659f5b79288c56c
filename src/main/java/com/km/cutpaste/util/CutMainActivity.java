/*
 * Runs the cut-and-paste home screen, where a looping demo in the help view shows a cut, then a
 * transparent image, then a flag, and then starts over. Each step is chained through the two
 * handlers: onCutComplete posts showFlagRunnable, that posts resetRunnable, and that calls
 * resetView, which cancels anything pending and restarts the animation. The cut and paste buttons
 * set the cut and collage flags and call chooseSource, which opens either the image gallery
 * (request 200) or the country chooser (request 2). onActivityResult then passes the chosen path
 * or flag, with the same flags, to the cut or sticker screen.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dexati.adclient.AdController;
import com.km.cutpaste.helpview.HelpCutView;
import com.km.cutpaste.helpview.model.HelpInfo;
import com.km.flagprofilepicture.CountryChooserActivity;
import com.km.flagprofilepicture.R;
import com.km.flagprofilepicture.flags.Flag;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import java.io.File;
import java.util.List;

public class CutMainActivity extends Activity implements HelpCutView.OnActionListener {
	/**
	 * Static and public, so the chosen cut shape is shared by every instance and readable from
	 * other classes; it starts as free form.
	 */
	public static CutShape shape = CutShape.FREE_FORM;

	public enum CutShape {
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR
	}

	private String licence;
	/**
	 * Set true by onCut and false by onPaste; it picks gallery or country chooser in chooseSource
	 * and CutActivity or StickerActivity in onActivityResult.
	 */
	private boolean cut = false;
	private boolean collage;
	private ImageView finalImage;
	private LinearLayout animationLayout, finalImageLayout;
	/**
	 * Each handler is created fresh for one demo cycle and set back to null by resetView, so a
	 * non-null handler means a step may still be queued.
	 */
	private Handler showHandler;
	private Handler resetHandler;
	private HelpCutView cutView;
	String imagePath;



	private void bindViews() {
		finalImageLayout = (LinearLayout) findViewById(R.id.linearFinalImage);
		animationLayout = (LinearLayout) findViewById(R.id.layoutAnimation);
		finalImage = (ImageView) findViewById(R.id.imageViewFinal);
		cutView = (HelpCutView) findViewById(R.id.sticker);
		// Registering this activity is what makes the help view call onCutComplete when its demo
		// cut ends.
		cutView.setOnActionListener(this);

	}

	/**
	 * Called from onResume and from resetRunnable; removing both queued steps first keeps a second
	 * cycle from running alongside the new one.
	 */
	public void resetView() {
		if (cutView != null)
			cutView.reset();
		if (resetHandler != null) {
			resetHandler.removeCallbacks(resetRunnable);
			resetHandler = null;
		}
		if (showHandler != null) {
			showHandler.removeCallbacks(showFlagRunnable);
			showHandler = null;
		}
		animationLayout.setVisibility(View.VISIBLE);
		finalImageLayout.setVisibility(View.GONE);
		cutView.startAnimation();

	}

	@Override
	public void onCutComplete(RectF rectF, Path cropPath, List<Point> mPoints) {
		animationLayout.setVisibility(View.GONE);
		finalImageLayout.setVisibility(View.VISIBLE);
		finalImage.setImageResource(R.drawable.help_transprant);
		showHandler = new Handler();
		// The transparent image stays for 1000 ms, then showFlagRunnable shows the flag for
		// another 1000 ms, so each cycle restarts about 2 seconds after the cut finishes.
		showHandler.postDelayed(showFlagRunnable, 1000);
	}

	/**
	 * Help actions need no handling on this screen.
	 */
	@Override
	public void onAction(Object data, HelpInfo info) {

	}

	private Runnable showFlagRunnable = new Runnable() {

		@Override
		public void run() {
			finalImage.setImageResource(R.drawable.help_flag);
			resetHandler = new Handler();
			resetHandler.postDelayed(resetRunnable, 1000);
		}
	};
	private Runnable resetRunnable = new Runnable() {

		@Override
		public void run() {
			resetView();
		}
	};

	public void chooseSource() {
		if (cut == true) {
			Intent galleryScreenIntent = new Intent(this,
					GalleryTabActivity.class);
			galleryScreenIntent.putExtra(GalleryExtras.EXTRA_TITLE,
					getString(R.string.gallary_title));
			galleryScreenIntent.putExtra(GalleryExtras.EXTRA_ENABLE_OPTION, false);
			// Request code 200 is the gallery branch in onActivityResult; 2 is the country
			// chooser.
			startActivityForResult(galleryScreenIntent, 200);

		} else {
			Intent countriesScreenIntent = new Intent(this,
					CountryChooserActivity.class);
			startActivityForResult(countriesScreenIntent, 2);

		}
	}

	Uri imageUri = null;

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// licence is cleared here and not set anywhere else in this class, so the licence extra
		// passed on below is null.
		licence = null;
		if (resultCode == Activity.RESULT_OK) {

			try {
				Log.e("Result", "Ok");
				Intent intent;
				Flag flag;
				switch (requestCode) {
				case 2: {

					if (data != null) {
						// With imagePath null the url extra is null, and paste_photo true marks
						// that the serialized flag is the image to use.
						imagePath = null;

						flag = (Flag) data.getSerializableExtra("frame");
						intent = new Intent();
						if (cut == true) {
							intent.setClass(CutMainActivity.this,
									CutActivity.class);
						} else {
							intent.setClass(CutMainActivity.this,
									StickerActivity.class);
						}
						intent.putExtra("frame", flag);
						intent.putExtra("url", imagePath);
						intent.putExtra("paste_photo", true);
						intent.putExtra("iscut", cut);
						intent.putExtra("licence", licence);
						intent.putExtra("iscollage", collage);
						startActivity(intent);

					} else {
						// Without result data the activity only records a cancelled result and
						// stays open.
						setResult(RESULT_CANCELED);
					}
					break;
				}
				case 200:
					if (data != null) {
						// The gallery returns the picked file under the path extra; paste_photo
						// false below marks it as a photo rather than a flag.
						imagePath = data.getStringExtra("path");
						intent = new Intent();
						if (cut == true) {
							intent.setClass(CutMainActivity.this,
									CutActivity.class);
						} else {
							intent.setClass(CutMainActivity.this,
									StickerActivity.class);
						}
						intent.putExtra("url", imagePath);
						intent.putExtra("paste_photo", false);
						intent.putExtra("iscut", cut);
						intent.putExtra("licence", licence);
						intent.putExtra("iscollage", collage);
						startActivity(intent);
					} else {
						setResult(RESULT_CANCELED);
					}
					break;

				default:
					break;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

	}

	public void onAdvanced(View v) {

		File file = new File(AppPaths.directory);
		// open the saved images only if the directory has any
		if (file.exists() && file.listFiles().length > 0) {
			Intent intent = new Intent();
			intent.setClass(CutMainActivity.this, EditGalleryActivity.class);
			startActivity(intent);

		} else {

			Intent intent = new Intent(CutMainActivity.this, StartScreen.class);
			startActivity(intent);

		}
	}
	

	@Override
	public void onBackPressed() {
		// An ad is shown only when one is already loaded; leaving the screen never waits for it.
		if (AdController.isAdReady(getApplication())) {
			AdController.showAd();
		}
		super.onBackPressed();
	}

	public void onClickSetting(View v) {

		startActivity(new Intent(CutMainActivity.this, SettingScreen.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_cut);
		bindViews();
		if (AdController.isAdReady(getApplication())) {
			AdController.showAd();
		}

	}

	public void onCreateCollage(View v) {

	}

	public void onCut(View v) {
		// Cut mode always starts from a gallery photo.
		cut = true;
		collage = false;
		chooseSource();

	}

	public void onPaste(View v) {

		File file = new File(AppPaths.directory);
		// pasting needs at least one saved cut image
		if (file.exists() && file.listFiles().length > 0) {

			// Paste mode goes to the country chooser, whose flag result is sent on to
			// StickerActivity.
			cut = false;
			collage = false;
			chooseSource();

		} else {

			Intent intent = new Intent(CutMainActivity.this, StartScreen.class);
			startActivity(intent);

		}

	}

	@Override
	protected void onPause() {
		// The animation and its queued steps are stopped while hidden; onResume restarts them
		// through resetView.
		cutView.stopAnimation();
		if (showHandler != null)
			showHandler.removeCallbacks(showFlagRunnable);
		if (resetHandler != null)
			resetHandler.removeCallbacks(resetRunnable);
		super.onPause();
	}

	@Override
	protected void onResume() {
		CutActivity.resumed = true;
		resetView();

		super.onResume();
	}

	public void onViewCreations(View v) {
		// The storage root and a string resource are joined, and six characters are then cut off
		// the end; a 40-character path keeps its first 34.
		String s = Environment.getExternalStorageDirectory().toString()
				+ getString(R.string.image_path);

		// drop the last six characters of the configured image path
		s = s.substring(0, s.length() - 6);

		File f = new File(s);
		// If the trimmed path is empty there is nothing to check, so the start screen is opened.
		if (s.length() > 0) {

			if (f.exists() && f.listFiles().length > 0) {

				startActivity(new Intent(CutMainActivity.this,
						EditGalleryActivity.class));

			} else {
				startActivity(new Intent(CutMainActivity.this,
						StartScreen.class));
			}

		} else {
			startActivity(new Intent(CutMainActivity.this, StartScreen.class));

		}

	}

}

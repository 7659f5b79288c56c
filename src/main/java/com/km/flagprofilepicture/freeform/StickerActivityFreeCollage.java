/*
 * Hosts a collage editor in which photos, stickers, text art and freehand strokes are layered on a
 * StickerViewFreeCollage over a flag background built in onCreate. Buttons routed through onClick
 * hide the tool bars and launch picker activities for gallery images, stickers and text art, and
 * onActivityResult turns each returned path into a sticker added to the view. Gallery images are
 * decoded off the UI thread by LoadImagesTask, shrunk by powers of two to roughly screen size and
 * turned upright from their EXIF orientation. Saving renders the view into a bitmap on the UI
 * thread, then SaveCollageTask crops away transparent edges, scales to 851x315 and writes a JPEG
 * that is registered with the media store. The back key closes the open panels one at a time and
 * finishes the activity only when none is left.
 */
package com.km.flagprofilepicture.freeform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdController;
import com.km.cutpaste.util.PreferenceUtil;
import com.km.cutpaste.util.freecollage.util.IoUtil;
import com.km.drawonphotolib.ColorPickerDialog;
import com.km.drawonphotolib.brush.DrawingObject;
import com.km.drawonphotolib.brush.FreehandBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushChangedListener;
import com.km.drawonphotolib.settings.PaintSettings;
import com.km.flagprofilepicture.R;
import com.km.flagprofilepicture.freeform.model.BitmapSticker;
import com.km.flagprofilepicture.freeform.model.CollageConstants;
import com.km.flagprofilepicture.freeform.model.PhotoSticker;
import com.km.flagprofilepicture.freeform.model.Sticker;
import com.km.flagprofilepicture.freeform.model.TextSticker;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Free-form collage editor. The user places photos, stickers, text and
 * freehand drawing over a flag background and saves the result to the
 * gallery.
 */
public class StickerActivityFreeCollage extends Activity implements
		View.OnClickListener, OnBrushChangedListener, StickerViewFreeCollage.OnTapListener {

	/**
	 * Created in onCreate if the folder does not yet exist; being static, it is shared by every
	 * instance of this activity.
	 */
	private static File outputFolder = null;
	private Context activityContext;
	private ProgressDialog savingDialog;
	// ui
	private StickerViewFreeCollage stickerView;

	/**
	 * Paths handed to LoadImagesTask; onActivityResult replaces the list before each load starts.
	 */
	ArrayList<String> selectedImagePaths;
	// collage title
	private String pageTitle;
	private boolean useSecondaryColor;
	private LinearLayout bottomBar;
	private ImageView toolsDialogButton;
	private View topBarFreeHand;
	private View textureOptions;
	private LinearLayout textureContainer;
	// state info
	private final int REQUEST_TEXT_ART = 1100;
	/**
	 * Set by loadSampledBitmap from the EXIF orientation of the last decoded file; it is 0, 90,
	 * 180 or 270.
	 */
	private int imageAngle;
	/***************************** For Color Picker **************************/
	public ColorPickerDialog colorPicker;
	private RelativeLayout colorContainer;
	private View colorView;
	/************************** Drawing objects Information **************************/
	private int paintSize;
	private int paintColor;
	private int paintAlpha;
	private int paintShape;
	private int paintStyle;
	/**
	 * Mirror of the current brush, rebuilt by onBrushChanged and passed to each new
	 * ColorPickerDialog.
	 */
	private PaintSettings drawingSettings;
	private DrawingObject drawingObject;
	/**
	 * Starts as a random entry of CATEGORY_ICONS and changes when a category thumbnail is tapped.
	 */
	private int selectedCategory;

	// returns a random element of the array
	public static int pickRandom(int[] array) {
		// A new Random is created per call; an empty array makes nextInt(0) throw
		// IllegalArgumentException.
		return array[new Random().nextInt(array.length)];
	}

	private Point screenSize;
	private RelativeLayout infoLayout;
	private ArrayList<String> fontNames = new ArrayList<String>();
	private String storagePath;
	private int displayWidth;
	private int bannerWidth;
	private ProgressDialog loadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_free_collage);

		activityContext = this;
		savingDialog = new ProgressDialog(activityContext);
		savingDialog.setMessage(getString(R.string.saving));
		savingDialog.setCancelable(false);

		storagePath = PreferenceUtil.getImagePath(this);
		displayWidth = this.getResources().getDisplayMetrics().widthPixels;
		bannerWidth = this.getResources().getDisplayMetrics().widthPixels;

		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		Intent intent = getIntent();
		if (intent != null) {
			pageTitle = intent.getStringExtra("titleKey");
		}

		outputFolder = new File(CollageConstants.OUTPUT_FOLDER);
		if (!outputFolder.exists())
			outputFolder.mkdirs();

		toolsDialogButton = (ImageView) findViewById(R.id.imageViewShowToolSDialog);
		toolsDialogButton.setVisibility(View.VISIBLE);
		infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		// create the sticker view
		stickerView = (StickerViewFreeCollage) findViewById(R.id.sticker);
		stickerView.setOnTapListener(this);
		// stickerView must already be found here, and the flag background depends on the stored
		// image path and display width read above.
		stickerView.setFlagBackground(com.km.cutpaste.util.freecollage.util.FlagBackgroundUtil
				.createBackground(this, storagePath, displayWidth, bannerWidth));

		SharedPreferences prefencesnew = PreferenceManager
				.getDefaultSharedPreferences(this);
		// useSecondaryColor is not assigned before this point, so the field default of false sends
		// this to the else branch and sets the draw color from "color_1".
		if (useSecondaryColor) {
			replaceLastSticker(null, prefencesnew.getInt("color_2", Color.WHITE));
		} else {
			int color = prefencesnew.getInt("color_1", Color.WHITE);
			stickerView.setDrawColor(color);
		}

		textureOptions = findViewById(R.id.teture_option);
		textureContainer = (LinearLayout) findViewById(R.id.containerTexturesFreeForm);
		// Needs textureContainer from the line above, because the category thumbnails are added to
		// it.
		populateCategories();
		textureOptions.setVisibility(View.GONE);
		// button option bar
		bottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);
		topBarFreeHand = findViewById(R.id.layouttopBarFreeHand);
		// get the screen size
		screenSize = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay());
		selectedCategory = pickRandom(CollageConstants.CATEGORY_ICONS);

		stickerView.invalidate();

		/*********************************************************************************************/
		fontNames.clear();
		String[] fontNamesArr = getResources().getStringArray(R.array.font_names);
		for (int i = 0; i < fontNamesArr.length; i++) {

			fontNames.add(fontNamesArr[i]);

		}

		// Default brush: size and stroke width of 15, with color and alpha both taken from the
		// saved draw color, so the first stroke matches the last color the user picked.
		FreehandBrush brushConfig = new FreehandBrush();
		brushConfig.setColor(PreferenceUtil.getDrawColor(this));
		brushConfig.setSize(15.0F);
		brushConfig.setStrokeWidth(15.0F);
		brushConfig.setStyle(BrushStyles.DEFAULT_STYLE);
		brushConfig.setAlpha(Color.alpha(PreferenceUtil.getDrawColor(this)));
		stickerView.setDrawingObject(brushConfig);
		stickerView.invalidate();

		loadingDialog = new ProgressDialog(this);
		loadingDialog
				.setTitle(getString(R.string.please_wait_dialoge_collage));
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage(getString(R.string.creating_collage));

		if (AdController.isAdAvailable(getApplication())) {
			AdController.showAd();
		}
	}

	/**
	 * Decodes in two passes, first reading only the bounds and then decoding at a power-of-two
	 * sample size, and returns the bitmap rotated upright; it throws FileNotFoundException when
	 * the path cannot be opened.
	 */
	private Bitmap loadSampledBitmap(String path)
			throws FileNotFoundException {
		// First decode with inJustDecodeBounds=true to check dimensions
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		File fi = new File(path);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(fi);
		BitmapFactory.decodeStream(in, null, options);
		IoUtil.closeQuietly(in);
		imageAngle = 0;
		// An unreadable EXIF block is ignored, leaving the angle at 0 so the bitmap is returned
		// unrotated.
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Any other value leaves the angle at 0.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				imageAngle = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				imageAngle = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				imageAngle = 270;
			}

			Log.v("CollageApp", "Angle =" + imageAngle);
		} catch (IOException e) {
		}

		// The target is the shorter screen side, so portrait and landscape give the same limit.
		if (width >= height)
			width = height;

		// Calculate inSampleSize
		int inSampleSize = 1;
		int factorWidth = options.outWidth;
		int factorheight = options.outHeight;

		// Halves while both halves still reach the target. With a 1080x1920 screen (target 1080)
		// and a 4000x3000 image: 2000x1500 passes, 1000x750 does not, so inSampleSize is 2.
		while (factorWidth / 2 >= width && factorheight / 2 >= width) {
			factorWidth /= 2;
			factorheight /= 2;
			inSampleSize *= 2;
		}

		// Decode bitmap with inSampleSize set
		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;

		in = new FileInputStream(fi);
		Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
		IoUtil.closeQuietly(in);
		// The rotated copy replaces the decoded bitmap, which is recycled because nothing else
		// refers to it.
		if (imageAngle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(imageAngle);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
			bmp.recycle();
			return rotatedBitmap;
		}
		return bmp;

	}

	/**
	 * Get the display size.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			// Display.getSize is missing on older platforms; the NoSuchMethodError falls back to
			// the separate width and height getters.
			display.getSize(point);
		} catch (final NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/*
	 * takes an argb packed into an int and converts it into a hex string in the
	 * format of '#AARRGGBB'
	 */
	private String toHexColor(int unsignedColorInt) {
		int signedColorInt = unsignedColorInt & 0xFFFFFFFF;
		// Formats eight uppercase hex digits with alpha first, so opaque red 0xFFFF0000 becomes
		// "#FFFF0000".
		return String.format("#%08X", (0xFFFFFFFF & signedColorInt));
	}

	/**
	 * Method is passed the collage bitmap, and saves it by creating a new
	 * SaveCollageTask().
	 */
	private void saveCollage(Bitmap collage) {
		new SaveCollageTask(collage).execute();
	}

	/* helper method to hide a viewgroup recursively */
	private void hideView(View view) {
		// Children are hidden before their parent; leaf views are just set to GONE.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int idx = 0; idx < group.getChildCount(); idx++) {
				hideView(group.getChildAt(idx));
			}
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Recreates the last text sticker with the given text and color, keeping
	 * its font, size and flip state.
	 */
	private void replaceLastSticker(String text, int color) {
		Random rand = new Random();
		// Picks a random anchor between a quarter of the screen and 100 px from the far edge. With
		// a 1080-wide screen, x_start is 270, maxX is 710 and x falls in 270..979.
		int x_start = (int) (screenSize.x * 0.25);
		int y_start = (int) (screenSize.y * 0.25);
		int maxX = screenSize.x - x_start - 100;
		int maxY = screenSize.y - y_start - 100;
		int x = x_start + rand.nextInt(maxX);

		int y = y_start + rand.nextInt(maxY);

		Resources res = this.getResources();
		// Acts only when the top (last added) sticker is a TextSticker; otherwise nothing changes.
		if (stickerView.getImages().size() > 0) {
			Object sticker = stickerView.getImages().get(
					stickerView.getImages().size() - 1);
			// check if it's a text sticker
			if (sticker instanceof TextSticker) {
				int c = color;
				String t = text;
				// A color of 0 or null text means keep the old sticker's value.
				if (c == 0) {
					c = ((TextSticker) sticker).getColor();
				}

				if (t == null)
					t = ((TextSticker) sticker).getText();

				String font = ((TextSticker) sticker).getFont();
				String lastColor = toHexColor(c);
				int oldSize = (int) ((TextSticker) sticker).getTextSize();

				PhotoSticker.FlipState flip = ((TextSticker) sticker)
						.getFlipState();

				// remove the old sticker
				stickerView.getImages().remove(sticker);
				sticker = new TextSticker(font, t, oldSize, c, lastColor, res,
						this.getBaseContext());
				((TextSticker) sticker).setSelected(true);
				((TextSticker) sticker).setEditable(true);
				stickerView.addImage((TextSticker) sticker);
				// A 100x50 box whose bottom-left corner is the random point, used by
				// placeLastImage to position the new text.
				RectF bound = new RectF(x, y - 50, x + 100, y);
				// update the last sticker
				stickerView.placeLastImage(this, bound);

				// Flip state is applied after placement so the restored sticker keeps the old
				// orientation.
				if (flip != null) {
					((TextSticker) sticker).setFlipState(flip);
				}
				stickerView.invalidate();
			}
		}
	}

	/**
	 * Loads the selected images and adds them to the sticker view.
	 */
	class LoadImagesTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Function is called after background function is done with its task.
		 * Handles success or failure of the background function.
		 */
		protected void onLoadFinished(Integer result) {
			// The dialog is dismissed before either outcome so it never stays on screen.
			if (loadingDialog != null)
				loadingDialog.dismiss();
			// if result is an error then show a message and close, otherwise
			// redraw the view
			if (result == 0) {
				// Display message that images are not set
				Toast.makeText(activityContext,
						R.string.unable_to_create_collage, Toast.LENGTH_SHORT)
						.show();
				// finish the activity
				finish();
			} else {
				stickerView.invalidate();
			}
		}

		/**
		 * Show a progress dialog to the user while the thread runs in the
		 * background
		 */
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		/**
		 * Decodes each selected image and adds it to the sticker view.
		 * Returns 0 on failure and 1 otherwise.
		 */
		protected Integer loadImagesInBackground(Void... params) {
			try {
				// No paths counts as success, so the view is just redrawn.
				if (selectedImagePaths == null)
					return 1;

				Resources res = getResources();
				for (int i = 0; i < selectedImagePaths.size(); i++) {

					Bitmap bit1 = null;

					if (i < selectedImagePaths.size()) {

						bit1 = loadSampledBitmap(
								selectedImagePaths.get(i));

					}

					// Each photo is added unselected and placed by the view itself, since no
					// bounds are given.
					PhotoSticker fs = new PhotoSticker(bit1,
							res);

					fs.setImagePath(selectedImagePaths.get(i));
					fs.setSelected(false);
					stickerView.addImage(fs);
					stickerView.placeLastImage(getBaseContext(), null);
				}
			} catch (Exception e) {
				Log.v("ERROR", e.toString());
				return 0;
			}
			return 1;

		}

		@Override
		protected Integer doInBackground(Void... params) {
			return loadImagesInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onLoadFinished(result);
		}

	}

	/**
	 * Crops, scales and saves the collage picture to the gallery.
	 */
	public class SaveCollageTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays false when the bitmap was already recycled, which leads to the disk-space message.
		 */
		boolean saveSucceeded = false;
		Bitmap collageBitmap;

		public SaveCollageTask(Bitmap collage) {
			this.collageBitmap = collage;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Do image cropping and scaling unless the bitmap was recycled
			if (!collageBitmap.isRecycled()) {
				collageBitmap = cropToContent(collageBitmap);
				// The cropped image is stretched to exactly 851x315 whatever its aspect ratio; a
				// 400x400 crop, for example, is widened to 851 and flattened to 315.
				collageBitmap = Bitmap.createScaledBitmap(collageBitmap, 851, 315, true);
				saveSucceeded = saveBitmapToGallery(collageBitmap);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// show loader as the save is in progress
			savingDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			savingDialog.dismiss();
			if (saveSucceeded) {
				// On success an ad, when one is available, takes the place of the success toast.
				if (AdController.isAdAvailable(getApplication())) {
					AdController.showAd();
				} else {
					// if the save was successful, let the user know
					Toast.makeText(activityContext,
							R.string.collage_sucessfully_saved_in_gallary,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(activityContext, R.string.check_disk_space,
						Toast.LENGTH_LONG).show();
			}

			// The task owns the bitmap from here, so it is recycled once the result has been
			// shown.
			if (collageBitmap != null) {
				collageBitmap.recycle();
				collageBitmap = null;
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Writes a full-quality JPEG into getSaveDirectory and registers it with the media store;
	 * returns false on any exception and always closes the stream.
	 */
	private boolean saveBitmapToGallery(Bitmap collageBitmap) {
		boolean saveSucceeded = true;
		File location = getSaveDirectory();
		if (!location.exists()) {
			location.mkdirs();
		}
		// Names like "flags" plus the current time in milliseconds, so each save gets its own
		// file.
		String fileName = "flags"
				+ System.currentTimeMillis() + ".jpg";
		File f = new File(location, fileName);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(f);
			collageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.flush();
			ContentValues values = new ContentValues();
			// Registers the file path and its modification time as the date taken, so gallery apps
			// can list the new image.
			values.put(MediaStore.Images.Media.DATA, f.getPath());
			values.put(MediaStore.Images.Media.DATE_TAKEN,
					f.lastModified());
			this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			this.getContentResolver().notifyChange(
					Uri.parse("file://" + f.getPath()), null);
		} catch (Exception e) {
			Log.v("CollageApp", "Error saving collage", e);
			saveSucceeded = false;
		} finally {
			IoUtil.closeQuietly(outputStream);
		}
		return saveSucceeded;
	}

	/**
	 * Renders the whole view into an ARGB_8888 bitmap of the view's current size; the caller sets
	 * isSaving around this call.
	 */
	private Bitmap captureCollage() {
		Bitmap b = Bitmap.createBitmap(stickerView.getWidth(),
				stickerView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		stickerView.draw(c);
		return b;
	}

	/**
	 * Crops the bitmap to the bounds of its non-transparent pixels.
	 */
	private Bitmap cropToContent(Bitmap arg) {
		// Bounds start inverted (left and top at the maximum, right and bottom at 0) so the first
		// non-transparent pixel sets all four.
		int left = arg.getWidth();
		int top = arg.getHeight();
		int right = 0;
		int bottom = 0;

		for (int i = 0; i < arg.getWidth(); i++) {
			for (int j = 0; j < arg.getHeight(); j++) {
				if (arg.getPixel(i, j) != Color.TRANSPARENT) {
					if (top > j)
						top = j;
					if (bottom < j)
						bottom = j;
					if (left > i)
						left = i;
					if (right < i)
						right = i;
				}
			}
		}

		// With no visible pixel, right - left + 1 is zero or less and the bitmap is returned
		// uncropped. A single pixel at (5, 7) gives a 1x1 crop at that point.
		int width = right - left + 1;
		int height = bottom - top + 1;

		if (width > 0 && height > 0) {
			arg = Bitmap.createBitmap(arg, left, top, width, height);
		}

		return arg;

	}

	private void populateCategories() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < CollageConstants.CATEGORY_ICONS.length; i++) {
			RelativeLayout thumbnail = (RelativeLayout) inflater.inflate(
					R.layout.free_collage_layout_category,
					null);
			// The id encodes the index: the third thumbnail gets id 1002, and the click handler
			// subtracts 1000 to read CATEGORY_ICONS[2].
			thumbnail.setId(1000 + i);
			thumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedCategory = CollageConstants.CATEGORY_ICONS[v.getId() - 1000];
					stickerView.invalidate();
				}
			});
			ImageView imageView = (ImageView) thumbnail
					.findViewById(R.id.imageViewCategoryIcon);
			imageView.setImageResource(CollageConstants.CATEGORY_ICONS[i]);

			textureContainer.addView(thumbnail);
		}
	}

	/**
	 * Prefers DCIM/Camera, then the DCIM subfolder with the most entries, then the public Pictures
	 * folder.
	 */
	public File getSaveDirectory() {
		File dcim = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File location = new File(dcim, "Camera");
		if (location != null && location.exists() && location.isDirectory()) {
			return location;
		}

		File[] file = dcim.listFiles();
		location = null;

		if (file != null && file.length > 0) {
			int items = 0;
			File directory = null;
			// pick the DCIM folder holding the most files
			for (File f : file) {
				// Two folder names are skipped; with the strict greater-than test, ties keep the
				// folder found first, and empty folders are never chosen.
				if (f.isDirectory() && f.listFiles() != null && f.listFiles().length > items
						&& !f.getName().equalsIgnoreCase(".thumbnails")
						&& !f.getName().equalsIgnoreCase("Facebook")) {
					directory = f;
					items = f.listFiles().length;
				}
			}
			location = directory;

		}

		if (location == null) {
			location = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}

		return location;
	}

	/***********************************************
	 ********************* Drawing Stuff ***********
	 ***********************************************/
	@Override
	public void onBrushChanged(Object object) {
		// A null brush is ignored; otherwise the view draws with it and its values are copied into
		// drawingSettings for the color picker.
		if (object != null) {
			stickerView.setDrawingObject(object);
			drawingObject = (DrawingObject) object;
			paintColor = drawingObject.getColor();
			paintAlpha = drawingObject.getAlpha();
			paintSize = (int) drawingObject.getSize();
			paintShape = drawingObject.getShape();
			paintStyle = drawingObject.getStyle();
			drawingSettings = new PaintSettings();
			drawingSettings.setColor(paintColor);
			drawingSettings.setAlpha(paintAlpha);
			drawingSettings.setSize(paintSize);
			drawingSettings.setShape(paintShape);
			drawingSettings.setStyle(paintStyle);
		}
	}

	/********************************************
	 ****************************** Delete Sticker Action
	 **************************************/

	@Override
	public void onDeleteRequested(Object object,
			Sticker.Action deleteAction) {
		if (object != null) {
			showDeleteDialog(object, deleteAction);
		}
	}

	/**
	 * Shows a Yes/No dialog; only Yes removes the sticker from the view, and both buttons close
	 * the dialog.
	 */
	private void showDeleteDialog(Object object,
			Sticker.Action deleteAction) {
		final Object sticker = object;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		View dialogLayout = getLayoutInflater().inflate(
				R.layout.layout_dialog, null, false);
		dialogBuilder.setView(dialogLayout);

		Button btnYes = (Button) dialogLayout
				.findViewById(R.id.buttonDialogYes);
		Button btnNo = (Button) dialogLayout.findViewById(R.id.buttonDialogNo);
		final AlertDialog dialog = dialogBuilder.create();

		dialog.show();
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stickerView.removeImage(sticker);
				dialog.dismiss();
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * This method is used to show color picker dialog at activity
	 */
	public void showColorPicker() {
		// A new dialog is built on every call, starting from the saved draw color and the current
		// drawingSettings; choosing a color saves it as the new draw color.
		colorPicker = new ColorPickerDialog(this, PreferenceUtil.getDrawColor(this),
				true, new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onCancel(ColorPickerDialog dialog) {
						colorContainer.setClickable(false);
					}

					@Override
					public void onColorSelected(ColorPickerDialog dialog, int color) {
						PreferenceUtil.saveDrawColor(StickerActivityFreeCollage.this, color);
						colorContainer.setClickable(false);
					}

				}, this, drawingSettings);

		// Showing attaches the picker's view to the colorRelative container, which is looked up
		// only here; closing detaches it and dismisses the dialog.
		if (colorPicker.isShowing()) {
			colorContainer.removeView(colorView);
			colorPicker.dismiss();
		} else {
			colorView = colorPicker.getView();
			colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);

			colorContainer.addView(colorView);
			colorPicker.show();
			colorContainer.setClickable(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result returns before the switch, so cancelled pickers leave the collage
		// unchanged.
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			return;
		}
		try {

			switch (requestCode) {
			// Result of the single-select gallery launched from onClick.
			case 100:
				selectedImagePaths = new ArrayList<String>();

				if (resultCode == RESULT_OK && data != null) {
					String path = data.getStringExtra("path");

					selectedImagePaths.add(path);
					if (selectedImagePaths != null) {
						new LoadImagesTask().execute();
					}
				}
				break;
			// A single "path" extra is used first; without it the "image_list" extra is loaded
			// instead.
			case 10:
				selectedImagePaths = new ArrayList<String>();
				String path = data.getStringExtra("path");
				if (path != null) {
					selectedImagePaths.add(path);
					if (selectedImagePaths != null) {
						new LoadImagesTask().execute();
					}

				} else {
					selectedImagePaths = data.getStringArrayListExtra("image_list");
					if (selectedImagePaths != null) {
						new LoadImagesTask().execute();
					}
				}
				break;

			case 20:
				selectedImagePaths = new ArrayList<String>();
				selectedImagePaths = data.getStringArrayListExtra("image_list");
				if (selectedImagePaths != null) {
					new LoadImagesTask().execute();
				}
				break;

			// The tools button is shown again whether or not text art came back.
			case REQUEST_TEXT_ART:
				if (resultCode == RESULT_OK && data != null) {
					String text = data.getStringExtra("textimgurl");
					if (text != null) {
						addImageFromFile(text);
					}
				}

				toolsDialogButton.setVisibility(View.VISIBLE);
				break;

			// Each sticker is centered in the view: with a 1080-wide view and a 200-wide bitmap, x
			// is 540 - 100 = 440.
			case REQUEST_STICKER:
				ArrayList<String> paths = data
						.getStringArrayListExtra("StickerpathList");
				if (paths != null) {
					for (int i = 0; i < paths.size(); i++) {

						// Loads each sticker synchronously on the UI thread; paths that decode to
						// null are skipped.
						Bitmap gifBitmap = ImageLoader
								.getInstance().loadImageSync(paths.get(i));
						if (gifBitmap != null) {
							BitmapSticker sticker = new BitmapSticker(gifBitmap,
									getResources());
							stickerView.addImage(sticker);
							int[] loc = new int[2];
							loc[0] = stickerView.getWidth() / 2
									- gifBitmap.getWidth() / 2;
							loc[1] = stickerView.getHeight() / 2
									- gifBitmap.getHeight() / 2;

							stickerView.placeLastImageAt(this, true, loc);
						}
					}
					stickerView.invalidate();

				}
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Decodes the file at full size and centers it: a 300x100 bitmap in a 720x1280 view goes to
	 * (210, 590). Nothing happens if decoding fails.
	 */
	private void addImageFromFile(String path) {
		Bitmap imageBitmap = BitmapFactory.decodeFile(path);

		if (imageBitmap != null) {
			BitmapSticker sticker = new BitmapSticker(imageBitmap,
					getResources());
			stickerView.addImage(sticker);
			int[] loc = new int[2];
			loc[0] = stickerView.getWidth() / 2 - imageBitmap.getWidth() / 2;
			loc[1] = stickerView.getHeight() / 2 - imageBitmap.getHeight() / 2;

			stickerView.placeLastImageAt(this, true, loc);

			stickerView.invalidate();
		}
	}

	@Override
	public void onBackPressed() {
		// Freehand mode is turned off first and re-enabled only when the back key just closed the
		// color picker.
		stickerView.setFreHandDrawMode(false);
		if (colorPicker != null && colorPicker.isShowing()) {
			colorContainer.removeView(colorView);
			colorContainer.setClickable(false);
			colorPicker.dismiss();
			// Stores the current draw color back unchanged, so closing with back keeps the last
			// color.
			PreferenceUtil.saveDrawColor(this, PreferenceUtil.getDrawColor(this));
			stickerView.setFreHandDrawMode(true);
		} else if (topBarFreeHand.isShown()) {
			topBarFreeHand.setVisibility(View.GONE);
			topBarFreeHand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));
			toolsDialogButton.setVisibility(View.VISIBLE);
		} else if (textureOptions.isShown()) {

			Animation textureHideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);

			// The panel becomes GONE only when the hide animation ends, so the animation stays
			// visible.
			textureHideAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					textureOptions.setVisibility(View.GONE);
				}
			});
			textureOptions.startAnimation(textureHideAnimation);
			toolsDialogButton.setVisibility(View.VISIBLE);
		} else if (bottomBar.isShown()) {
			bottomBar.setVisibility(View.GONE);
			bottomBar
			.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.top_to_bottom_anim));
			toolsDialogButton.setVisibility(View.VISIBLE);

		} else {
			// Reached only when no panel is open; it may show an ad and then closes the activity.
			if (AdController.isAdAvailable(getApplication())) {
				AdController.showAd();
			}
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewOpenImage:
			// isActive is set here and is not read anywhere else in this class.
			isActive = false;
			toolsDialogButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.GONE);
			Intent i = new Intent(this,
					GalleryTabActivity.class);
			i.putExtra(
					com.km.gallerywithstickerlibrary.gallery.GalleryExtras.EXTRA_TITLE,
					getString(R.string.gallary_title));
			i.putExtra(
					com.km.gallerywithstickerlibrary.gallery.GalleryExtras.EXTRA_MULTI_SELECT,
					false);
			i.putExtra("titleKey", pageTitle);
			startActivityForResult(i, 100);
			break;
		case R.id.imageViewSticker:
			bottomBar.setVisibility(View.GONE);
			toolsDialogButton.setVisibility(View.VISIBLE);
			stickerView.setFreHandDrawMode(false);
			textureOptions.clearAnimation();
			textureOptions.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);
			Intent intentsticker = new Intent(this,
					StickerCategoryActivity.class);
			intentsticker.putExtra("back_button",R.drawable.btn_undo_normal);
			intentsticker.putExtra("done_button",R.drawable.btn_done_normal);
			intentsticker.putExtra("top_bar",R.drawable.bg_searchbar);

			startActivityForResult(intentsticker, REQUEST_STICKER);
			break;
		case R.id.imageViewAddText:

			bottomBar.setVisibility(View.GONE);
			// The tools button is hidden and then shown again a few lines later, so it ends up
			// visible.
			toolsDialogButton.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(false);
			toolsDialogButton.setVisibility(View.VISIBLE);
			stickerView.setFreHandDrawMode(false);
			Intent intent2 = new Intent(this, TextArtLibActivity.class);
			intent2.putExtra(com.km.textartlib.TextArtConstants.EXTRA_EDIT_MODE, false);
			intent2.putExtra(com.km.textartlib.TextArtConstants.EXTRA_DONE_ICON,R.drawable.ic_done);
			intent2.putExtra(com.km.textartlib.TextArtConstants.EXTRA_BACK_ICON, R.drawable.ic_back1);
			intent2.putExtra(com.km.textartlib.TextArtConstants.EXTRA_TAB_SELECTED,R.drawable.btn_tab_selected);
			intent2.putExtra(com.km.textartlib.TextArtConstants.EXTRA_TAB_BACKGROUND,R.drawable.btn_tab_selected);
			intent2.putExtra(com.km.textartlib.TextArtConstants.EXTRA_TRANSPARENT_BACKGROUND, false);
			intent2.putExtra(com.km.textartlib.TextArtConstants.EXTRA_DEFAULT_TAB, 0);
			intent2.putExtra(com.km.textartlib.TextArtConstants.EXTRA_SHOW_PREVIEW, true);
			intent2.putExtra(com.km.textartlib.TextArtConstants.EXTRA_SEEKBAR_THUMB,R.drawable.thumb);
			intent2.putExtra(com.km.textartlib.TextArtConstants.EXTRA_SEEKBAR_BACKGROUND,R.drawable.bg_seekbar1);

			startActivityForResult(intent2, REQUEST_TEXT_ART);
			break;

		case R.id.imageViewSave:
			bottomBar.setVisibility(View.GONE);
			toolsDialogButton.setVisibility(View.VISIBLE);
			topBarFreeHand.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			// With no images there is nothing to save, and only a toast is shown.
			if (stickerView.hasImages()) {
				stickerView.setFreHandDrawMode(false);
				// isSaving is true only while the view is drawn into the capture bitmap; the file
				// work then runs in SaveCollageTask.
				stickerView.isSaving = true;
				Bitmap bm2 = captureCollage();
				stickerView.isSaving = false;
				saveCollage(bm2);
			} else {
				Toast.makeText(this, getString(R.string.toast_msg_save_clicked),
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.imageViewDrawFreehand:
			bottomBar.setVisibility(View.GONE);
			toolsDialogButton.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.VISIBLE);
			Animation bottomUp = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.bottom_to_up_anim);
			topBarFreeHand.startAnimation(bottomUp);

			// Freehand mode is turned on before the color picker opens, so drawing uses the color
			// chosen there.
			stickerView.setFreHandDrawMode(true);
			showColorPicker();
			break;
		case R.id.imageViewTexture:

			bottomBar.setVisibility(View.GONE);
			toolsDialogButton.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(false);
			topBarFreeHand.setVisibility(View.GONE);
			Animation textureShowAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.bottom_to_up_anim);
			textureOptions.startAnimation(textureShowAnimation);
			// Makes the thumbnails visible again, which hideView turned to GONE when the panel
			// last closed.
			showView(textureContainer);
			textureOptions.setVisibility(View.VISIBLE);
			break;

		case R.id.imageViewTextureDone:
			if (textureOptions.isShown()) {

				Animation textureHideAnimation = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.top_to_bottom_anim);

				textureHideAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// The thumbnails are hidden as the animation starts; the panel itself
						// becomes GONE when it ends.
						hideView(textureContainer);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						textureOptions.setVisibility(View.GONE);
					}
				});
				textureOptions.startAnimation(textureHideAnimation);
				toolsDialogButton.setVisibility(View.VISIBLE);
				stickerView.setFreHandDrawMode(false);
			}
			break;

		case R.id.imageViewBrushSize:
			showColorPicker();
			break;

		case R.id.imageViewUndoClick:
			// Undo and redo switch freehand mode on before they act.
			stickerView.setFreHandDrawMode(true);
			stickerView.undo();
			break;

		case R.id.imageViewRedoClick:
			stickerView.setFreHandDrawMode(true);
			stickerView.redo();
			break;

		case R.id.imageViewDoneClick:
			toolsDialogButton.setVisibility(View.VISIBLE);
			stickerView.setFreHandDrawMode(false);
			if (topBarFreeHand.isShown())
				topBarFreeHand.setVisibility(View.GONE);
			break;

		}

	}

	/* helper method to show a viewgroup recursively */
	private void showView(View view) {
		// Mirror of hideView: children are made visible before their parent.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int idx = 0; idx < group.getChildCount(); idx++) {
				showView(group.getChildAt(idx));
			}
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Request code for StickerCategoryActivity, matched in onActivityResult.
	 */
	private final int REQUEST_STICKER = 1001;
	@SuppressWarnings("unused")
	private boolean isActive = true;

	public void onClickCloseHint(View view) {
		infoLayout.setVisibility(View.INVISIBLE);
	}

	//------------------ show the button tool dialog
	public void onClickShowToolsDialog(View view) {
		// Toggles the bottom bar, sliding it down when hiding and up when showing.
		if (bottomBar.isShown()) {
			bottomBar.setVisibility(View.GONE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
		}
	}
}

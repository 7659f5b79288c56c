/*
 * Edits one picture or builds a collage. A base image comes from a file or a downloaded flag, and
 * photo, pasted, text and sticker bitmaps are layered onto a StickerView before the result is
 * saved. onCreate reads the intent flags for cut, collage and paste mode, and these later decide
 * what updateToolbar shows, which save path runs and how picker results are used. Picker and
 * editor screens are chained through startActivityForResult, and onActivityResult turns the paths
 * they return into stickers, mostly through StickerLoadTask. In cut mode, saved images go to
 * AppPaths.directory, which loadPasteItems lists back as thumbnails in the paste strip.
 */
package com.km.cutpaste.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdController;
import com.km.cutpaste.util.freecollage.objects.PastedSticker;
import com.km.cutpaste.util.freecollage.objects.PhotoSticker;
import com.km.cutpaste.util.freecollage.objects.TouchController;
import com.km.cutpaste.util.freecollage.util.IoUtil;
import com.km.cutpaste.util.thumbnail.ThumbnailLoader;
import com.km.flagprofilepicture.R;
import com.km.flagprofilepicture.flags.Flag;
import com.km.flagprofilepicture.freeform.model.CollageConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own listener for view clicks, for StickerView actions and for texture picks,
 * so every callback below acts directly on the fields of this one screen.
 */
public class StickerActivity extends Activity implements View.OnClickListener, StickerView.OnActionListener,
		OnTextureSelectedListener {
	
	private StickerView stickerView;
	/**
	 * Holds the paths the next StickerLoadTask decodes. Each result case in onActivityResult
	 * replaces it before starting the task.
	 */
	ArrayList<String> pathList;
	/**
	 * Written by every decodeSampledBitmap call, as 0, 90, 180 or 270 degrees.
	 */
	private int rotation;
	/**
	 * Static, so its value is shared by every instance of this activity and starts at FREE_FORM.
	 */
	public static ShapeType shape = ShapeType.FREE_FORM;
	private static final String TAG = "KM";
	private LinearLayout containerLayout;
	/**
	 * Shared by StickerLoadTask and SaveCollageTask. A task creates a dialog only when this is
	 * null and sets it back to null after dismissing it, so a dialog left open by a running task
	 * is reused rather than stacked.
	 */
	public ProgressDialog progressDialog;
	private ProgressDialog flagDialog;
	RelativeLayout pasteListLayout;
	/**
	 * Mirrors the visibility of pasteListLayout. Every place that shows or hides the list updates
	 * both together.
	 */
	private boolean isPasteListVisible = false;
	private String savedPath, imageUrl;
	private ImageView pasteButton;
	private RelativeLayout infoLayout;
	private TextView infoText;
	/**
	 * Both mode flags come from intent extras in onCreate and default to false.
	 */
	private boolean isCutMode;
	private boolean isCollage;
	LinearLayout bottomBar;
	private LinearLayout savePasteLayout, bottomLayout, textureLayout;
	private View textureMenuLayout;
	/**
	 * When true, a gallery pick (request 100) is sent to CutActivity first. The open-image button
	 * sets it to false, and nothing shown sets it back, so later picks become stickers directly.
	 */
	boolean cutAfterGallery = true;
	private final int textRequestCode = 1100;
	private final int stickerRequestCode = 1001;
	/**
	 * Set in initViews and used to bound the decode size of pasted items.
	 */
	private Point screenSize;
	private boolean isPasteMode = false;
	private ImageLoader imageLoader;
	/**
	 * Read in onCreate and used by loadFlagImage to build the download address when no url extra
	 * is given.
	 */
	private Flag frame;
	private Toast networkToast;
	private ImageButton saveButton;
	/**
	 * Holds 150x150 thumbnails for the paste strip and is cleared in onDestroy.
	 */
	public ThumbnailLoader thumbnailCache;

	enum ShapeType {

		FREE_FORM, SQUARE, CIRCLE, HEART, STAR
	}

	/**
	 * Display.getSize is absent on old platform levels. The NoSuchMethodError fallback reads the
	 * older width and height getters instead.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getScreenSize(Display display) {
		Point size = new Point();
		try {
			display.getSize(size);
		} catch (NoSuchMethodError err) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}

	/**
	 * Builds the path as the external storage root, then the image_path string, then a timestamp
	 * name. The concatenation adds no separators, so the resource string has to supply them.
	 */
	private File saveBitmap(Bitmap bitmap) throws FileNotFoundException {
		String fullPath = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path)
				+ createImageFileName();

		File imageFile = new File(fullPath);
		// The mkdirs result is ignored. If the folder is still missing, opening the stream throws
		// FileNotFoundException, which goes to the caller.
		imageFile.getParentFile().mkdirs();

		FileOutputStream fos = new FileOutputStream(imageFile);

		// A recycled bitmap cannot be compressed, so null is returned, and saveCutImage reads null
		// as a failed save.
		if (!bitmap.isRecycled()) {

			// PNG is lossless, so the quality value of 90 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			try {

				fos.flush();
				fos.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			imageFile = null;
		}

		return imageFile;
	}

	public static String createImageFileName() {

		// The name has a resolution of one second, so two saves within the same second produce the
		// same file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = sdf.format(new Date()) + ".png";
		return fileName;
	}

	private void loadImage(String imageUrl) {
		// Decodes off the UI thread. Any exception during decoding becomes a null bitmap, and
		// onImageDecoded turns that into a toast and finishes the activity.
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

			// Created in onPreExecute, which AsyncTask runs before onPostExecute, so it always
			// exists when onImageDecoded dismisses it.
			ProgressDialog dialog;
			@Override
			protected Bitmap doInBackground(String... params) {

				Bitmap bitmap = null;
				try {
					bitmap = decodeSampledBitmap(params[0]);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {

				onImageDecoded(result);
			}

			@Override
			protected void onPreExecute() {

				dialog = new ProgressDialog(StickerActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage(getString(R.string.loading_message));
				dialog.show();
			}

			protected void onImageDecoded(Bitmap bitmap) {

				dialog.dismiss();
				if (bitmap != null) {

					stickerView.setImage(bitmap);
					stickerView.invalidate();
				} else {
					Toast.makeText(StickerActivity.this, R.string.unable_to_load_photo_please_try_another,
							Toast.LENGTH_LONG).show();
					StickerActivity.this.finish();
				}
			}
		};

		task.execute(imageUrl);

	}

	/**
	 * Decodes each path in pathList in order, wraps each one as a non-editable PhotoSticker and
	 * arranges the view after every addition. It returns 0 on any exception, which finishes the
	 * activity, and 1 otherwise, including when pathList is null.
	 */
	class StickerLoadTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			// Skips creating a dialog when another task's dialog is still showing.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(StickerActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setTitle(StickerActivity.this.getString(R.string.please));
				progressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (pathList != null) {
				try {
					Resources res = getResources();
					for (int i = 0; i < pathList.size(); i++) {
						Bitmap bitmap = null;
						
						if (i < pathList.size()) {
							bitmap = decodeSampledBitmap(pathList.get(i));

						}

						PhotoSticker sticker = new PhotoSticker(bitmap, res);
						sticker.setPath(pathList.get(i));
						sticker.setEditable(false);
						// Stickers are added from the background thread, but the view is only
						// invalidated in onPostExecute, on the UI thread.
						stickerView.addSticker(sticker);
						stickerView.arrangeSticker(getBaseContext(), null);
						
					}

				} catch (Exception e) {
					Log.v("ERROR", e.toString());
					return 0;
				}
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result == 0) {
				Toast.makeText(StickerActivity.this, R.string.unable_to_create_collage_message, Toast.LENGTH_SHORT)
						.show();
				StickerActivity.this.finish();
			} else {
				stickerView.invalidate();
			}
		}
	}

	/**
	 * Adds one inflated row per item to containerLayout. The row's id is its list index and its
	 * tag is the file path, and the click handler reads the path back from the tag.
	 */
	private void showPasteItems(ArrayList<PasteItem> list) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < list.size(); i++) {
			RelativeLayout paste_item = (RelativeLayout) inflater.inflate(R.layout.layout_paste_item, null);

			paste_item.setId(i);
			paste_item.setTag(list.get(i).getPath());
			paste_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The decoder is bounded by the screen size, so a large cut image is scaled
					// down before it becomes a sticker.
					BitmapDecoder bmpDecoder = new BitmapDecoder(

					StickerActivity.this, screenSize.x, screenSize.y);
					pasteListLayout.setVisibility(View.GONE);
					isPasteListVisible = false;
					String path = (String) v.getTag();
					if (!TextUtils.isEmpty(path)) {
						Bitmap bitmap = bmpDecoder.decode(path, true);
						Resources res = getResources();
						if (bitmap != null) {
							PastedSticker
							sticker = new PastedSticker(bitmap, res);
							stickerView.addSticker(sticker);
							// Centres the sticker. For example, with a view 1080 wide and a bitmap
							// 400 wide, the left edge is 540 - 200 = 340, and the vertical
							// position is worked out the same way.
							int[] position = { stickerView.getWidth() / 2 - bitmap.getWidth() / 2,
									stickerView.getHeight() / 2 - bitmap.getHeight() / 2 };
							stickerView.positionSticker(StickerActivity.this, true, position);
							stickerView.invalidate();
						}

					}
				}
			});
			ImageView thumb = (ImageView) paste_item.findViewById(R.id.imageViewCategoryIcon);
			// Thumbnails come through the shared cache, which is cleared in onDestroy.
			thumbnailCache.loadThumbnail(list.get(i).getPath(), thumb);
			containerLayout.addView(paste_item);
		}

	}

	/**
	 * In collage mode the texture bitmap is trimmed and written as a PNG through saveCutImage.
	 * Otherwise the whole view is captured and written as a JPEG to the gallery. Afterwards an ad
	 * is shown when one is available, and the saved toast only when it is not; a failed write shows
	 * the disk space toast instead.
	 */
	class SaveCollageTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(StickerActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setTitle(getString(R.string.please_wait_dialoge_msg));
				progressDialog.setMessage(getString(R.string.save_process));
				progressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Collage saves go through the trimming PNG path. All other saves capture the whole
			// view as it is drawn on screen.
			if (isCollage) {
				Bitmap bitmap = stickerView.getTextureBitmap();
				return saveCutImage(bitmap);
			} else {

				Bitmap bitmap = captureCanvas();
				return saveToGallery(bitmap);
			}
		}

		@Override
		protected void onPostExecute(Boolean saved) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!saved) {
				Toast.makeText(StickerActivity.this, R.string.check_disk_space, Toast.LENGTH_LONG).show();
			} else if (AdController.isAdAvailable(getApplication())) {
				AdController.showAd();
			} else {
				Toast.makeText(StickerActivity.this, R.string.collage_saved_in_gallary, Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Draws the view at its current size into an ARGB_8888 bitmap. The view must already be laid
	 * out, because createBitmap rejects a width or height of zero.
	 */
	private Bitmap captureCanvas() {
		Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		stickerView.draw(canvas);
		return bitmap;
	}

	/**
	 * Prefers DCIM/Camera. If that is missing, it picks the DCIM subfolder with the most entries,
	 * skipping the .thumbnails folder and one other named folder, and falls back to Pictures when
	 * none qualifies.
	 */
	public File getCameraDirectory() {

		File outDir = null;

		File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		outDir = new File(pictureDir, "Camera");
		if (!(outDir.exists() && outDir.isDirectory())) {

			File[] dirs = pictureDir.listFiles();
			int maxFiles = 0;
			outDir = null;
			if (!(dirs == null || dirs.length == 0)) {
				for (int i = 0; i < dirs.length; i++) {

					// The comparison is strict, so of two folders with equal counts the first one
					// listed wins. For example, folders holding 3 and 7 entries pick the one with
					// 7.
					if (dirs[i].isDirectory() && dirs[i].listFiles() != null && dirs[i].listFiles().length > maxFiles
							&& !dirs[i].getName().equalsIgnoreCase(".thumbnails")
							&& !dirs[i].getName().equalsIgnoreCase("Facebook")) {
						maxFiles = dirs[i].listFiles().length;
						outDir = dirs[i];
					}
				}

			}
			if (outDir == null)
				outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		}
		return outDir;

	}

	/**
	 * Writes a JPEG at quality 100, named with a fixed prefix plus the current millisecond, then
	 * adds a MediaStore row so the gallery lists it. It returns false if any step throws.
	 */
	private boolean saveToGallery(Bitmap image) {
		boolean result;
		File file = getCameraDirectory();
		if (!file.exists()) {
			file.mkdirs();
		}
		String imageName = "waterfalls" + System.currentTimeMillis() + ".jpg";
		File image_file = new File(file, imageName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(image_file);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, image_file.getPath());
			// The modification time is read after flush, so it reflects the written file and
			// becomes the row's date taken.
			values.put(MediaStore.Images.Media.DATE_TAKEN, image_file.lastModified());
			this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			this.getContentResolver().notifyChange(Uri.parse("file://" + image_file.getPath()), null);

			result = true;
		} catch (Exception e) {
			Log.v(TAG, "Error saving collage", e);
			result = false;
		} finally {
			// Closes the stream on both the success and the failure path.
			IoUtil.closeQuietly(fos);
		}
		return result;
	}

	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout.
	 * textureLayout is assigned before showTextures fills it.
	 */
	private void initViews() {

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = StickerActivity.getScreenSize(display);
		thumbnailCache = new ThumbnailLoader(this, 150, 150);
		stickerView = (StickerView) findViewById(R.id.sticker);

		textureMenuLayout = findViewById(R.id.textureMenuLayout);
		textureLayout = (LinearLayout) textureMenuLayout.findViewById(R.id.textureLayout);
		showTextures();
		bottomBar = (LinearLayout) findViewById(R.id.bottombar);
		savePasteLayout = (LinearLayout) findViewById(R.id.savepastelayout);
		bottomLayout = (LinearLayout) findViewById(R.id.layoutBottom);
		stickerView.setOnActionListener(this);
		saveButton = (ImageButton) findViewById(R.id.imageButtonIcSave);
		pasteButton = (ImageView) findViewById(R.id.imageButtonIcPaste);

		pasteListLayout = (RelativeLayout) findViewById(R.id.layoutPasteList);
		containerLayout = (LinearLayout) findViewById(R.id.containerCutImages);
		infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
	}

	/**
	 * In cut mode, hides the bottom bar and the save/paste bar. Otherwise it shows the paste and
	 * save buttons and flips the paste list. onCreate calls it while isPasteListVisible is still
	 * false, so the list opens on the first screen.
	 */
	private void updateToolbar() {

		if (isCutMode) {
			bottomLayout.setVisibility(View.GONE);
			savePasteLayout.setVisibility(View.GONE);
			infoText.setText(getString(R.string.label_screen_1_cut_message));

		} else {

			infoText.setText(getString(R.string.label_screen_1_paste_message));
			pasteButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);

			if (isPasteListVisible) {

				pasteListLayout.setVisibility(View.GONE);
				isPasteListVisible = false;
			} else {
				pasteListLayout.setVisibility(View.VISIBLE);
				isPasteListVisible = true;
			}
		}

	}

	@SuppressLint("ShowToast")
	private Toast createNetworkToast() {

		Toast toast = Toast.makeText(this, getString(R.string.check_ntwrk), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	/**
	 * Lists plain files directly inside AppPaths.directory, ordered by PasteItemComparator.
	 * Subdirectories are skipped, and a missing directory gives an empty list. The dialog cannot
	 * be cancelled and is dismissed after the views are added.
	 */
	private void loadPasteItems() {

		// The dialog is created in onPreExecute and dismissed in onFilesLoaded only if it is still
		// showing.
		AsyncTask<String, Void, ArrayList<PasteItem>> task = new AsyncTask<String, Void, ArrayList<PasteItem>>() {

			private ProgressDialog dialog;

			@Override
			protected ArrayList<PasteItem> doInBackground(String... params) {

				ArrayList<PasteItem> pasteItems = new ArrayList<PasteItem>();

				File dir = new File(AppPaths.directory);
				if (dir.exists()) {

					File[] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {

						if (files[i].isFile()) {
							PasteItem pasteItem = new PasteItem();
							pasteItem.setLastModified(files[i].lastModified());
							pasteItem.setPath(files[i].getAbsolutePath());
							pasteItems.add(pasteItem);
						}

					}

				}
				// The order comes from PasteItemComparator. Each item carries its file's
				// modification time for that comparison.
				Collections.sort(pasteItems, new PasteItemComparator());

				return pasteItems;
			}

			@Override
			protected void onPostExecute(ArrayList<PasteItem> result) {

				onFilesLoaded(result);
			}

			@Override
			protected void onPreExecute() {

				dialog = new ProgressDialog(StickerActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setCancelable(false);
				dialog.setMessage(getString(R.string.loading_message));
				dialog.show();
			}

			protected void onFilesLoaded(ArrayList<PasteItem> pasteItems) {

				if (pasteItems != null) {

					showPasteItems(pasteItems);
				}
				if (dialog != null && dialog.isShowing()) {

					dialog.dismiss();
				}
				super.onPostExecute(pasteItems);
			}

		};

		task.execute();
	}

	/**
	 * Routes results by request code: 100 gallery, textRequestCode text art, stickerRequestCode
	 * sticker picker, 20 cut screen, 30 edit screen. A result that is not OK marks this activity
	 * as cancelled. Any exception is printed and swallowed, and super is always called last.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			if (resultCode == Activity.RESULT_OK) {

				switch (requestCode) {
					case 100: {

						pathList = new ArrayList<String>();
						if (resultCode == Activity.RESULT_OK) {
							if (data != null) {

								String imagePath = data.getStringExtra("path");

								// The pick goes to CutActivity, whose result comes back as request
								// 20. The licence extra is forwarded only when the gallery
								// returned one.
								if (cutAfterGallery) {

									Intent intent = new Intent(this, CutActivity.class);
									intent.putExtra("result return", true);
									intent.putExtra("iscut", true);
									intent.putExtra("url", imagePath);
									if (data.getStringExtra("licence") != null) {
										intent.putExtra("licence", data.getStringExtra("licence"));
									}
									startActivityForResult(intent, 20);
								} else {

									pathList.add(imagePath);
									if (pathList != null) {
										new StickerLoadTask().execute();
									}
								}
							}

						}
					}
						break;
					// A text-art result arrives as an image file path and is added as a centred
					// pasted sticker.
					case textRequestCode: {

						if (resultCode == Activity.RESULT_OK && data != null) {
							String textureImgPath = data.getStringExtra("textimgurl");
							if (textureImgPath != null) {

								addStickerFromPath(textureImgPath);
							}
						}
						break;
					}

					case stickerRequestCode: {

						// This local list shadows the field. Each bitmap is loaded synchronously
						// through the image loader on the UI thread, and a failed load is skipped
						// rather than added.
						ArrayList<String> pathList = data.getStringArrayListExtra("StickerpathList");
						if (pathList != null) {
							for (int i = 0; i < pathList.size(); i++) {

								Bitmap decodedBitmap = ImageLoader.getInstance().loadImageSync(pathList.get(i));
								if (decodedBitmap != null) {
									PhotoSticker sticker = new PhotoSticker(
											decodedBitmap, getResources());
									sticker.setPath(pathList.get(i));
									sticker.setEditable(false);
									stickerView.addSticker(sticker);
									stickerView.arrangeSticker(getBaseContext(), null);
								}
							}
							stickerView.invalidate();
						}
					}
						break;

					case 20: {
						pathList = new ArrayList<String>();

						String path = data.getStringExtra("path");
						if (path != null) {

							// When the cut screen asks for further editing, the path goes to
							// EditActivity, whose result comes back as request 30. The break stops
							// before any sticker is loaded.
							if (data.getBooleanExtra("open advance edit", false)) {

								Intent intent = new Intent(this, EditActivity.class);
								intent.putExtra("editimagepath", path);
								intent.putExtra("result return", true);
								startActivityForResult(intent, 30);
								break;
							}
							// Refreshes the paste strip so the file just returned by the cut
							// screen appears in it.
							resetPasteList(path);
							pathList.add(path);
							if (pathList != null) {
								new StickerLoadTask().execute();
							}
							break;
						}

						// With no single path, the result may carry a list of paths under
						// image_list instead.
						pathList = data.getStringArrayListExtra("image_list");

						if (pathList != null) {
							new StickerLoadTask().execute();
						}

						break;
					}

					// Handles the edit screen's result the same way as a cut result, without the
					// further-edit branch.
					case 30: {
						pathList = new ArrayList<String>();
						String path = data.getStringExtra("path");
						if (path != null) {

							resetPasteList(path);
							pathList.add(path);
							if (pathList != null) {
								new StickerLoadTask().execute();
							}
							break;
						}

						pathList = data.getStringArrayListExtra("image_list");

						if (pathList != null) {
							new StickerLoadTask().execute();
						}

						break;
					}

				}
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * Paste mode locks landscape orientation and every other mode locks portrait. A collage only
	 * shows the bottom bar and loads no base image. Otherwise a url extra is decoded from file,
	 * and without one the flag is downloaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);
		imageLoader = ImageLoader.getInstance();
		Intent intent = getIntent();
		if (intent != null) {
			try {
				// With no frame extra this stays null. If no url extra is given either, reading
				// its fields in loadFlagImage throws, and the catch below finishes the activity.
				frame = (Flag) getIntent().getSerializableExtra("frame");
				isPasteMode = intent.getBooleanExtra("paste_photo", false);
				imageUrl = intent.getStringExtra("url");
				isCutMode = intent.getBooleanExtra("iscut", false);
				isCollage = intent.getBooleanExtra("iscollage", false);
				if (isPasteMode) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				initViews();
				if (isCollage) {
					bottomBar.setVisibility(View.VISIBLE);
				} else {
					stickerView.setMode(isCutMode);
					if (imageUrl != null) {
						loadImage(imageUrl);
					} else {
						loadFlagImage();
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, R.string.unable_to_load_photo, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}

		updateToolbar();
		loadPasteItems();
		// An ad is shown at start whenever AdController reports one available.
		if (AdController.isAdAvailable(getApplication())) {
			AdController.showAd();
		}
	}

	/**
	 * Decodes the file at full size, with no sampling or EXIF rotation, then centres it the same
	 * way as a pasted item.
	 */
	private void addStickerFromPath(String path) {
		Bitmap decodedBitmap = BitmapFactory.decodeFile(path);
		if (decodedBitmap != null) {
			PastedSticker
					sticker = new PastedSticker(decodedBitmap, getResources());
			stickerView.addSticker(sticker);
			int[] position = { stickerView.getWidth() / 2 - decodedBitmap.getWidth() / 2,
					stickerView.getHeight() / 2 - decodedBitmap.getHeight() / 2 };
			stickerView.positionSticker(StickerActivity.this, true, position);
			stickerView.invalidate();
		}
	}

	@Override
	protected void onDestroy() {

		if (thumbnailCache != null) {
			thumbnailCache.clearCache();
		}
		super.onDestroy();
	}

	/**
	 * Removes the existing thumbnails before reloading, so the strip does not list each file
	 * twice.
	 */
	private void resetPasteList(String path) {
		containerLayout.removeAllViews();
		loadPasteItems();

	}

	// Halves the sample size while the image still covers the shorter screen side, then applies the EXIF rotation.
	private Bitmap decodeSampledBitmap(String path) throws FileNotFoundException {
		File imageFile = null;

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		int options = 0;

		imageFile = new File(path);
		BitmapFactory.Options imageOptions = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, without allocating pixels.
		imageOptions.inJustDecodeBounds = true;
		FileInputStream fileInputStream = new FileInputStream(imageFile);
		BitmapFactory.decodeStream(fileInputStream, null, imageOptions);
		IoUtil.closeQuietly(fileInputStream);
		// Reset on each call, so an image without EXIF data does not inherit the previous image's
		// rotation.
		rotation = 0;

		try {
			ExifInterface exif = new ExifInterface(path);
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotation = 90;
			} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotation = 180;
			} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotation = 270;
			}

		} catch (IOException e) {

		}

		// options first holds the shorter screen side, then is reused to hold the sample size.
		if (width < height) {
			options = width;
		} else {
			options = height;
		}

		int srcWidth = imageOptions.outWidth;
		int srcHeight = imageOptions.outHeight;
		int inSampleSize = 1;
		// Example: the screen's shorter side is 1080 and the image is 4000x3000. Halving once
		// gives 2000x1500, and both halves are at least 1080. The next halves would be 1000 and
		// 750, which stops the loop, so inSampleSize is 2.
		while (srcWidth / 2 >= options && srcHeight / 2 >= options) {
			srcWidth /= 2;
			srcHeight /= 2;
			inSampleSize *= 2;
		}
		options = inSampleSize;
		imageOptions = new BitmapFactory.Options();
		imageOptions.inSampleSize = options;
		fileInputStream = new FileInputStream(imageFile);

		Bitmap sampledBitmap = BitmapFactory.decodeStream(fileInputStream, null, imageOptions);
		IoUtil.closeQuietly(fileInputStream);

		if (rotation != 0) {
			int w = sampledBitmap.getWidth();
			int h = sampledBitmap.getHeight();

			Matrix mtx = new Matrix();
			mtx.postRotate(rotation);

			// Rotating a 90 or 270 degree image swaps its width and height. The unrotated copy is
			// recycled at once to free its memory.
			Bitmap rotatedBMP = Bitmap.createBitmap(sampledBitmap, 0, 0, w, h, mtx, true);

			sampledBitmap.recycle();
			sampledBitmap = rotatedBMP;
		}

		return sampledBitmap;
	}

	/**
	 * Cut mode writes a PNG named by the current millisecond into AppPaths.directory. Other modes go
	 * through saveBitmap. savedPath gets a file path only in cut mode. An IOException returns false
	 * without a file, and the stream is closed either way. Returns whether the picture was written.
	 */
	private boolean saveCutImage(Bitmap bitmap) {

		// The trimmed bitmap is what gets saved, in both branches.
		bitmap = trimTransparentEdges(bitmap);
		savedPath = "";
		if (isCutMode) {

			savedPath = AppPaths.directory;
			File dir = new File(savedPath);
			dir.mkdirs();
			savedPath = savedPath + File.separator + System.currentTimeMillis() + ".png";
			// The file is opened through the content resolver using a file URI, and the bitmap is
			// written as a PNG at full quality.
			Uri uri = Uri.fromFile(new File(savedPath));
			OutputStream os = null;
			if (uri != null) {

				try {
					os = getContentResolver().openOutputStream(uri);
					if (os != null) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					}
				} catch (IOException e) {
					return false;
				} finally {
					IoUtil.closeQuietly(os);
				}
			}
		} else {

			try {
				return saveBitmap(bitmap) != null;
			} catch (FileNotFoundException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Crops to the box around pixels whose ARGB value is not exactly 0, so a pixel with zero alpha
	 * but a nonzero colour counts as content. Fully transparent input returns the original bitmap.
	 * Every pixel is read through getPixel, so the cost grows with width times height.
	 */
	private Bitmap trimTransparentEdges(Bitmap bitmap) {
		// The minimums start at the far edge and the maximums at zero, so the first content pixel
		// pulls all four bounds in. Example: in a 10x10 bitmap with content only at (2,3), the
		// crop is 1x1 at (2,3).
		int xMin = bitmap.getWidth();
		int yMin = bitmap.getHeight();
		int xMax = 0;
		int yMax = 0;

		int pixelColor = 0;
		for (int i = 0; i < bitmap.getWidth(); i++) {

			for (int j = 0; j < bitmap.getHeight(); j++) {
				// The loop runs down each column in turn. The order does not change the result,
				// only how pixels are visited.
				pixelColor = bitmap.getPixel(i, j);
				if (pixelColor != 0) {

					if (yMin > j) {
						yMin = j;
					}

					if (yMax < j) {
						yMax = j;
					}
					if (xMin > i) {
						xMin = i;
					}
					if (xMax < i) {
						xMax = i;
					}
				}

			}

		}

		int finalWidth = xMax - xMin + 1;
		int finalHeight = yMax - yMin + 1;
		// A fully transparent bitmap gives no box, and keeps the uncropped bitmap.
		if (finalWidth > 0 && finalHeight > 0) {

			Bitmap trimmedImage = Bitmap.createBitmap(bitmap, xMin, yMin, finalWidth, finalHeight);
			return trimmedImage;
		}
		return bitmap;
	}

	/** One thumbnail a texture in textureLayout; a tap hands its drawable to onTextureSelected. */
	private void showTextures() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loop variable is final so each click handler keeps its own resource id.
		for (final int resId : CollageConstants.CATEGORY_ICONS) {
			View thumbnail = inflater.inflate(R.layout.free_collage_layout_category, null);
			((ImageView) thumbnail.findViewById(R.id.imageViewCategoryIcon)).setImageResource(resId);
			thumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onTextureSelected(resId);
				}
			});
			textureLayout.addView(thumbnail);
		}
	}

	@Override
	public void onTextureSelected(int resId) {
		// Replaces the view's background with the chosen texture resource.
		stickerView.setBackgroundTexture(resId);
	}

	/**
	 * Toggles between VISIBLE and INVISIBLE, so the hidden menu keeps its place in the layout.
	 */
	public void onTextureChoose(View view) {

		if (textureMenuLayout.getVisibility() == View.VISIBLE) {
			textureMenuLayout.setVisibility(View.INVISIBLE);
		} else {
			textureMenuLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every action except the notification close and the paste toggle hides the paste list before
	 * acting.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.imageButtonActivityStickerCloseNotification:
				infoLayout.setVisibility(View.INVISIBLE);
				break;

			case R.id.imageButtonIcSave:

				pasteListLayout.setVisibility(View.GONE);
				isPasteListVisible = false;

				// Both modes save only when the view holds at least one sticker. Otherwise a toast
				// asks for one.
				if (isCollage) {

					if (stickerView.hasStickers()) {

						new SaveCollageTask().execute();
					} else {

						Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
					}

				} else {

					if (stickerView.hasStickers()) {

						new SaveCollageTask().execute();
					} else {

						Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case R.id.imageButtonIcPaste:

				if (isPasteListVisible) {

					pasteListLayout.setVisibility(View.GONE);
					isPasteListVisible = false;
				} else {
					pasteListLayout.setVisibility(View.VISIBLE);
					isPasteListVisible = true;
				}
				break;

			case R.id.imageViewOpenImage:

				pasteListLayout.setVisibility(View.GONE);
				isPasteListVisible = false;
				// Clearing this makes the gallery result (request 100) add the picked photo as a
				// sticker instead of opening the cut screen.
				cutAfterGallery = false;
				Intent gallary = new Intent(this, GalleryTabActivity.class);
				gallary.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.gallary_title));
				gallary.putExtra(GalleryExtras.EXTRA_MULTI_SELECT, false);
				startActivityForResult(gallary, 100);
				break;
			case R.id.imageViewSticker:

				pasteListLayout.setVisibility(View.GONE);
				isPasteListVisible = false;
				Intent stickerIntent = new Intent(StickerActivity.this, StickerCategoryActivity.class);
				stickerIntent.putExtra("back_button", R.drawable.btn_undo_normal);
				stickerIntent.putExtra("done_button", R.drawable.btn_done_normal);
				stickerIntent.putExtra("top_bar", R.drawable.bg_searchbar);
				startActivityForResult(stickerIntent, stickerRequestCode);
				break;
			case R.id.imageViewAddText:

				pasteListLayout.setVisibility(View.GONE);
				isPasteListVisible = false;
				Intent textIntent = new Intent(StickerActivity.this, TextArtLibActivity.class);
				textIntent.putExtra(TextArtConstants.EXTRA_SHOW_BACKGROUND, false);
				textIntent.putExtra(TextArtConstants.EXTRA_DONE_BUTTON, R.drawable.ic_done);
				textIntent.putExtra(TextArtConstants.EXTRA_BACK_BUTTON, R.drawable.ic_back1);
				textIntent.putExtra(TextArtConstants.EXTRA_TAB_SELECTED, R.drawable.btn_tab_selected);
				textIntent.putExtra(TextArtConstants.EXTRA_TAB_BACKGROUND, R.drawable.btn_tab_selected);
				textIntent.putExtra(TextArtConstants.EXTRA_FULL_SCREEN, false);
				textIntent.putExtra(TextArtConstants.EXTRA_TOP_BAR_COLOR, 0);
				textIntent.putExtra(TextArtConstants.EXTRA_SHOW_FONTS, true);
				textIntent.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb);
				textIntent.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
				// The current base image url is passed to the text tool, and its result returns
				// through textRequestCode.
				textIntent.putExtra("url", imageUrl);
				startActivityForResult(textIntent, textRequestCode);
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Shows an ad when one is available, then lets the default back handling close the screen.
		if (AdController.isAdAvailable(getApplication())) {
			AdController.showAd();
		}
		super.onBackPressed();
	}

	@Override
	public void onPathUpdated(RectF rectF, Path path, List<Point> points) {

	}

	/**
	 * Only the first option of the Options2 list acts, removing the pressed sticker. Any other
	 * choice just closes the dialog.
	 */
	@Override
	public void showStickerOptions(final Object item, final TouchController.PointInfo pointInfo) {

		if (item != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.choose_your_option);

			builder.setItems(getResources().getStringArray(R.array.Options2), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (which == 0) {

						stickerView.removeSticker(item);
						stickerView.invalidate();
					}
				}
			});
			builder.create().show();
		}
	}

	public void onClickMagnifyingSetting(View v) {

	}

	/**
	 * Downloads the flag image through the shared ImageLoader, with an address built from the
	 * frame's code, suffix and format. Success sets it as the base image. Failure shows the
	 * network toast and finishes the activity. Cancelling only dismisses the dialog and leaves the
	 * view without a base image.
	 */
	private void loadFlagImage() {

		networkToast = createNetworkToast();
		flagDialog = new ProgressDialog(this);
		flagDialog.setCancelable(false);
		String url = "http://images.example/flags/" + frame.code + "-" + frame.suffix + "."
				+ frame.format;
		imageLoader.loadImage(url, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

				flagDialog.setMessage(getString(R.string.loading_flag_message));
				flagDialog.show();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				flagDialog.dismiss();
				stickerView.setImage(loadedImage);
				stickerView.invalidate();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

				flagDialog.dismiss();
				networkToast.show();
				StickerActivity.this.finish();

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

				flagDialog.dismiss();

			}
		});

	}
}

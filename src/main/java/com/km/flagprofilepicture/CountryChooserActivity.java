/*
 * Shows a searchable grid of country flags and either returns the tapped flag to its caller or,
 * when started with isFlagCover, crops that flag into a cover picture. The flag list is parsed
 * from countrycodes.txt and sorted once. Typing in the search box rebuilds filteredCountries,
 * which then drives both the adapter and the click handler through displayedCountries. Before
 * acting on a click, the flag's download URL is checked against the ImageLoader disk cache, so an
 * offline user can still pick cached flags. The crop path runs startCrop, CropImage,
 * onActivityResult, decodeSelectedImage, CropBitmapHelper and saveCroppedImage, which then opens
 * the collage screen.
 */
package com.km.flagprofilepicture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdController;
import com.km.cutpaste.util.PreferenceUtil;
import com.km.cutpaste.util.freecollage.util.IoUtil;
import com.km.flagprofilepicture.adapters.FrameAdapter;
import com.km.flagprofilepicture.crop.CropBitmapHelper;
import com.km.flagprofilepicture.crop.CropImage;
import com.km.flagprofilepicture.flags.Flag;
import com.km.flagprofilepicture.flags.FlagParser;
import com.km.flagprofilepicture.freeform.StickerActivityFreeCollage;
import com.km.flagprofilepicture.util.CountryListUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CountryChooserActivity extends Activity implements AdapterView.OnItemClickListener {

	private final int spanCount = 3;
	/**
	 * Holds the shape passed to startCrop until onActivityResult hands it to
	 * CropBitmapHelper.apply.
	 */
	private int cropShape;
	private String imagePath;
	private String selectedImagePath;

	/**
	 * Read from the launching intent. When true, a tapped flag goes through cropping instead of
	 * being returned.
	 */
	private boolean isFlagCover = false;

	private GridView gridView;

	private FrameAdapter adapter;

	private ArrayList<Flag> countries = new ArrayList<Flag>();
	private EditText searchEditText;

	/**
	 * Length of the current search text. Above zero, onItemClick takes the flag from
	 * filteredCountries rather than the full list.
	 */
	private int searchLength;
	private TextView noResultView;
	private ArrayList<Flag> filteredCountries;
	private ArrayList<Flag> allCountries;
	private Point screenSize;
	private Toast toast;
	/**
	 * Empty until the first text change, so until then clicks index into countries.
	 */
	private ArrayList<Flag> displayedCountries =  new ArrayList<Flag>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_country);
		isFlagCover = getIntent().getBooleanExtra("isFlagCover", false);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenSize = getScreenSize(windowManager
				.getDefaultDisplay());
		
		// One toast is kept for the offline warning; it is shown here and on clicks, and cancelled
		// in onStop.
		toast = makeNetworkToast();
		
	    if(!isNetworkAvailable())
		toast.show();
	   

		// loadCountries must run before the grid is wired, because it creates the adapter set just
		// below. allCountries then refers to the same sorted list.
		loadCountries();
		filteredCountries = new ArrayList<Flag>();
		allCountries = countries;
		
		gridView = (GridView) findViewById(R.id.gridView_countries);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		 searchEditText = (EditText) findViewById(R.id.editText_search);
		 noResultView = (TextView) findViewById(R.id.textnosearch);
		// Each edit reruns the filter over the full list; only onTextChanged does any work.
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				filterCountries(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		if (AdController.shouldShowAd(getApplication()))
			AdController.showAd();


	}
	
	/**
	 * Display.getSize is missing on older platform versions, so the NoSuchMethodError catch falls
	 * back to the deprecated width and height getters.
	 */
	@SuppressLint("NewApi")
	private static Point getScreenSize(Display display) {
		Point size = new Point();
		try {
			display.getSize(size);
		} catch (NoSuchMethodError e) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}
	
	@SuppressLint("ShowToast")
	private Toast makeNetworkToast()
	{
		Toast toast=Toast.makeText(this,getString(R.string.check_ntwrk), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
	
	/**
	 * Does nothing when no file exists at the path.
	 */
	private void deleteFileAtPath(String uriString) {
		File file = new File(uriString);
		if (file.exists())
			file.delete();
	}
	
	  /**
	   * True only when an active network exists and reports itself connected; a null NetworkInfo
	   * counts as offline.
	   */
	  private boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
	
	@Override
	public void onBackPressed() {
		if (AdController.shouldShowAd(getApplication()))
			AdController.showAd();
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		toast.cancel();
		super.onStop();
	}
	
	/**
	 * Decodes the cropped temp file in two passes: the first reads only the bounds, and the second
	 * decodes pixels with a sample size chosen from them. For example, a 2000x1500 image on a
	 * 1080x1920 screen is wider than the screen, so inSampleSize 2 gives 1000x750, while an
	 * 800x600 image decodes at full size. Returns null when the file is missing.
	 */
	private Bitmap decodeSelectedImage() {
		Bitmap bitmap = null;
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(imagePath);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, o);

			// Halve the resolution when the image is larger than the screen
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			int scale = 1;
			if (o.outHeight > screenSize.y || o.outWidth > screenSize.x)
				scale = 2;
			o2.inSampleSize = scale;

			// The bounds pass has consumed the stream, so it is closed and reopened for the real
			// decode.
			IoUtil.closeQuietly(stream);

			stream = new FileInputStream(imagePath);
			bitmap = BitmapFactory.decodeStream(stream, null, o2);

		} catch (FileNotFoundException e) {
		} finally {
			IoUtil.closeQuietly(stream);
		}
		return bitmap;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// displayedCountries becomes non-empty once a search has run and matched something;
		// otherwise the else branch indexes the full list.
		if (displayedCountries!=null && displayedCountries.size() > 0) {
			
			// The URL is formed from code, suffix and format in the same way FlagActivity forms
			// it, so both look up the same ImageLoader cache entry.
			String imagePath="http://backgrounds.example/flags/"
					+ displayedCountries.get(position).code + "-"
					+ displayedCountries.get(position).suffix + "."+displayedCountries.get(position).format;
			File imageFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imagePath, ImageLoader.getInstance().getDiskCache());
			// Being offline only blocks the click when the flag is not already on disk; a cached
			// file lets the user go on.
			if(!isNetworkAvailable() && (imageFile==null || !imageFile.exists()))
			toast.show();
			else
			{
			Intent i = new Intent();
			// The chosen Flag travels as the serializable "frame" extra, which FlagActivity reads
			// back.
			i.putExtra("frame", searchLength > 0 ? filteredCountries
					.get(position) : displayedCountries.get(position));

			// For a cover, the flag URL becomes the crop source instead of being returned as a
			// result.
			if (isFlagCover) {
				selectedImagePath=imagePath;
				this.startCrop(1);
			} else {
				setResult(RESULT_OK, i);
				finish();
			}
			}
		} else {
			// Same steps as the branch above, but positions index the full sorted list because no
			// search has narrowed it.
			String imagePath="http://backgrounds.example/flags/"
					+ countries.get(position).code + "-"
					+ countries.get(position).suffix + "."+countries.get(position).format;
			
			File imageFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imagePath, ImageLoader.getInstance().getDiskCache());
			
			if(!isNetworkAvailable() && (imageFile==null || !imageFile.exists()))
			toast.show();
			else
			{	
			Intent i = new Intent();
			i.putExtra("frame", searchLength > 0 ? filteredCountries
					.get(position) : countries.get(position));

			if (isFlagCover) {
				selectedImagePath=imagePath;
				this.startCrop(1);
			} else {
				setResult(RESULT_OK, i);
				finish();
			}
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void filterCountries(String search) {
		// Stored so that onItemClick knows whether grid positions refer to the filtered list.
		searchLength = search.length();

		// Both lists are cleared first, since after an earlier run displayedCountries is the same
		// object as filteredCountries.
		filteredCountries.clear();
		displayedCountries.clear();

		for (int i = 0; i < allCountries.size(); i++) {
			if (allCountries.get(i).country != null )
			if (searchLength <= allCountries.get(i).country.length()) {
				if (allCountries.get(i).country.toLowerCase().contains(
						search.toLowerCase())) {
					filteredCountries.add(allCountries.get(i));
				}
			}

			// The no-result label shows while nothing has matched so far.
			if (filteredCountries.size() <= 0) {
				noResultView.setVisibility(View.VISIBLE);
				noResultView.setText(R.string.no_search_result_found);

			} else {
				noResultView.setVisibility(View.GONE);

			}
			
			// displayedCountries now refers to the same list as filteredCountries, so clicks index
			// exactly what the adapter shows.
			displayedCountries = filteredCountries;
				adapter
				.setFrames(filteredCountries);
			
	
			
		}
	}
	
	/**
	 * Parses the asset file, sorts it and builds the adapter around the sorted list; onCreate
	 * relies on adapter being non-null afterwards.
	 */
	private void loadCountries() {
		countries = FlagParser.loadFlags(this, "countrycodes.txt");
	
		countries = CountryListUtil.sort(countries);
		adapter = new FrameAdapter(this, countries);
	}
	/**
	 * shape is kept in cropShape for CropBitmapHelper.apply once the crop returns. Request code 3
	 * must match the case in onActivityResult.
	 */
	public void startCrop(int shape) {
		cropShape = shape;
		Intent cropIntent = new Intent();
		cropIntent.putExtra("shape", 1);
		cropIntent.putExtra("squareCrop", "squareCrop");
		cropIntent.setClass(this, CropImage.class);

		// With a flag URL, the crop is fixed to an 815:351 aspect and an 815x351 output; without
		// one, only a res value of 0 is passed.
		if (selectedImagePath != null) {
			cropIntent.putExtra("image-path", selectedImagePath);
			cropIntent.putExtra("aspectX", 815);
			cropIntent.putExtra("aspectY", 351);
			cropIntent.putExtra("outputX", 815);
			cropIntent.putExtra("outputY", 351);
		} else {
			cropIntent.putExtra("res", 0);
		}

		startActivityForResult(cropIntent, 3);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only successful results are handled, so a cancelled crop leaves the chooser open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 3:
				// The result is read back from a fixed temp_img.jpg at the root of external
				// storage, not from the returned intent.
				String root = Environment.getExternalStorageDirectory() + "";
				imagePath = root + File.separator + "temp_img.jpg";

				if (null != imagePath) {
					Bitmap pickedBitmap = decodeSelectedImage();

					if (null != pickedBitmap) {

						Resources res = getResources();
						CropBitmapHelper cropHelper = new CropBitmapHelper(
								pickedBitmap, res);
						// The helper receives the decoded bitmap and the shape saved by startCrop,
						// and that same bitmap object is then saved.
						cropHelper.apply(cropShape);
						
						 saveCroppedImage(pickedBitmap);
						 
					} 
				} 
				break;
			}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
/**
 * Writes to <external storage>/<app_name>/CroppedImage-<millis>.png. PNG is lossless, so the
 * quality value of 90 has no effect.
 * StickerActivityFreeCollage is started even when writing fails.
 */
private void saveCroppedImage(Bitmap croppedImage)
{
	String savedImagePath = null;

	// The millisecond timestamp gives each save its own name, so the delete below only matters on
	// a clash.
	String imageFileName = "CroppedImage-" + System.currentTimeMillis()
			+ ".png";

	File storageDir = new File(Environment.getExternalStorageDirectory()
			.toString() + "/" + getString(R.string.app_name));
	storageDir.mkdirs();

	File imageFile = new File(storageDir, imageFileName);
	savedImagePath = imageFile.getPath();

	if (imageFile.exists()) {
		imageFile.delete();
	}

	// Compress the bitmap as PNG and write it to the file
	OutputStream fOut = null;
	try {
		fOut = new FileOutputStream(imageFile);
		croppedImage
				.compress(Bitmap.CompressFormat.PNG, 90, fOut);
		fOut.flush();

		// The previously saved image is removed, and the preference pointed at the new file, only
		// after a successful write; a failed save keeps the old one.
		deleteFileAtPath(PreferenceUtil.getImagePath(this));
		PreferenceUtil.setImagePath(CountryChooserActivity.this,savedImagePath);

	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		IoUtil.closeQuietly(fOut);
	}
	Intent i = new Intent(CountryChooserActivity.this, StickerActivityFreeCollage.class);
	startActivity(i);
}
}

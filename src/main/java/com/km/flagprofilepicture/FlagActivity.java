/*
 * Composes a flag over a picture. Once the view has a size, the picture at the "path" extra is
 * decoded off the main thread, then the flag named by the "frame" extra is fetched through
 * ImageLoader, and both are handed to StickerViewPath. The user can adjust flag opacity, pick
 * another flag through CountryChooserActivity (which replaces only the flag), and save the
 * composed result with SaveFlagTask. A single ProgressDialog covers both loads, and a failed flag
 * download closes the screen.
 */
package com.km.flagprofilepicture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdController;
import com.km.flagprofilepicture.flags.Flag;
import com.km.flagprofilepicture.util.FlagBitmapLoader;
import com.km.flagprofilepicture.util.SaveFlagTask;
import com.km.flagprofilepicture.view.StickerViewPath;

public class FlagActivity extends Activity {

	private StickerViewPath flagView;

	private Flag flagInfo;

	/**
	 * The current background decode. It is cancelled and replaced when a layout pass starts a new
	 * one, and cancelled on back or destroy.
	 */
	protected LoadFlagTask loadTask;

	private ImageLoader imageLoader;

	private ProgressDialog progressDialog;

	/**
	 * Written on the background thread and read on the main thread once the task finishes;
	 * recycled on cancel or destroy.
	 */
	private Bitmap pickedBitmap;
	
	private Toast networkToast;
	
	private String path;
	private SeekBar opacitySeekBar;
	
	private boolean loaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flag);
		
		path=getIntent().getStringExtra("path");
		flagInfo = (Flag) getIntent().getSerializableExtra("frame");
		
		initViews();
		
		if (AdController.shouldShowAd(getApplication()))
			AdController.showAd();
	}
	
	private void initViews()
	{
		opacitySeekBar = (SeekBar)findViewById(R.id.seekBarOpacity);
		networkToast=makeNetworkToast();
		 
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
		
		imageLoader = ImageLoader.getInstance();
		
		flagView = (StickerViewPath) findViewById(R.id.flagview);
		
		// Loading waits for the first layout so that the view's width and height are known for the
		// decode. The listener removes itself so it runs only once.
		flagView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						flagView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						if (loadTask != null)
							loadTask.cancel(true);

						loadTask = new LoadFlagTask();
						loadTask.execute();
					}
				});
		
		// Opacity runs from 0 to 255, like an alpha channel, and starts at 100; the view receives
		// the raw slider value.
		opacitySeekBar.setMax(255);
		opacitySeekBar.setProgress(100);
		opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean arg2) {
				flagView.setAlphaValue(value);
			}
		});
		
	}
	
	@SuppressLint("ShowToast")
	private Toast makeNetworkToast()
	{
		Toast toast=Toast.makeText(this,getString(R.string.check_ntwrk), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
	
	/**
	 * Decodes the picture in the background, then starts the flag download on the main thread.
	 */
	class LoadFlagTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getString(R.string.loading_pictures));
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... param) {
			// The view's measured width and height are passed so the loader can size the decode.
			pickedBitmap = FlagBitmapLoader.loadBitmap(getBaseContext(), flagView
					.getWidth(), flagView.getHeight(), true, null, path);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// A failed decode is reported, but the flag still loads, so the user sees the flag
			// alone.
			if (pickedBitmap == null) {
				makeToast(
						getString(R.string.unable_to_load_picture_selected))
						.show();
			}

			loadFlagBitmap();

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// The screen has gone, so the picture decoded after all is not kept.
			if (pickedBitmap != null)
				pickedBitmap.recycle();
		}

	}
	
	/**
	 * Fetches the first flag; the dialog message switches to the flag text while downloading.
	 */
	private void loadFlagBitmap()
    {
    	imageLoader.loadImage("http://backgrounds.example/flags/"
				+ flagInfo.code + "-"
				+ flagInfo.suffix + "."+flagInfo.format, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressDialog.setMessage(getString(R.string.loading_flag));
				progressDialog.show();

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressDialog.dismiss();

				flagView.setFlagBitmap(loadedImage);
				// The picture is set only when its decode succeeded; the flag is set either way.
				if (pickedBitmap != null)
					flagView.setPickedBitmap(pickedBitmap);
				flagView.invalidate();

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				// Without the flag there is nothing to compose, so a failure shows the offline
				// toast and leaves the screen.
				progressDialog.dismiss();
				networkToast.show();
				finish();

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressDialog.dismiss();
			}
		});
    }
	
	@Override
	public void onBackPressed() {
		if (loadTask != null)
			loadTask.cancel(true);

		if (AdController.shouldShowAd(getApplication()))
			AdController.showAd();
		super.onBackPressed();
	}

	@SuppressLint("ShowToast")
	private Toast makeToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
	
	/**
	 * Handles the flag picked in CountryChooserActivity. Backing out there returns no OK result
	 * and keeps the current flag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null) {
				Flag flag = (Flag) data.getSerializableExtra("frame");
				loadFlag(flag);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Unlike loadFlagBitmap, this swaps only the flag and leaves the picture already in the view.
	 */
	private void loadFlag(Flag selectedFlag) {
		imageLoader.loadImage("http://backgrounds.example/flags/"
				+ selectedFlag.code + "-"
				+ selectedFlag.suffix + "."+selectedFlag.format, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressDialog.show();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressDialog.dismiss();

				flagView.setFlagBitmap(loadedImage);
				flagView.invalidate();

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				progressDialog.dismiss();
				networkToast.show();
				finish();
			}
          
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressDialog.dismiss();
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_changeflag:
			opacitySeekBar.setVisibility(View.GONE);
			Intent i = new Intent(this, CountryChooserActivity.class);
			startActivityForResult(i, 1);
			break;

		case R.id.textView_save:
			opacitySeekBar.setVisibility(View.GONE);
			// getResultBitmap is called now, on the main thread, and the task saves that bitmap.
			SaveFlagTask mSaveTask = new SaveFlagTask(this, flagView
					.getResultBitmap());
			mSaveTask.execute();
			break;
			
		case R.id.textView_opacity:

			// Toggles the slider; the other two buttons hide it before leaving or saving.
			if(opacitySeekBar.isShown())
				opacitySeekBar.setVisibility(View.GONE);
			else
				opacitySeekBar.setVisibility(View.VISIBLE);
			
			break;
		}
	}
	
	/**
	 * Stops ImageLoader and cancels the decode before freeing the picture's pixels. The isRecycled
	 * check avoids a second recycle when onCancelled already did it.
	 */
	@Override
	protected void onDestroy() {
		if (imageLoader != null)
			imageLoader.stop();
		if (loadTask != null)
			loadTask.cancel(true);
		progressDialog.dismiss();

		if (pickedBitmap != null && !pickedBitmap.isRecycled()) {
			pickedBitmap.recycle();
			System.gc();
		}
		
		super.onDestroy();
	}
}

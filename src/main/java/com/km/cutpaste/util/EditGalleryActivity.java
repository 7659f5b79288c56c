/*
 * Lists the saved PNG images from the app folder in a grid, newest first, each labelled with a
 * date read from its file name, and opens a tapped image in the display screen. onResume rebuilds
 * the list every time, so images saved elsewhere show up on return. With no images the activity
 * opens the start screen and closes itself. The adapter's thumbnail cache is cleared when the
 * activity is destroyed.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dexati.adclient.AdController;
import com.km.flagprofilepicture.ImageDisplayScreen;
import com.km.flagprofilepicture.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class EditGalleryActivity extends Activity {
	
	/**
	 * Replaced on every load; the click handler looks up entries by grid position, so this must
	 * stay the list handed to the adapter.
	 */
	private ArrayList<ImageEntry> entries = new ArrayList<ImageEntry>();
	private GridView gridView;

	private GalleryAdapter adapter;

	private void loadImages() {

		entries = new ArrayList<ImageEntry>();
		File file = new File(AppPaths.directory);
		if (file.exists()) {

			File[] files = file.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					// Lowercasing first means both ".png" and ".PNG" are accepted.
					return filename.toLowerCase().endsWith(".png");
				}
			});

			// newest files first
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File o1, File o2) {
					// Comparing o2 to o1 reverses the order, so a file modified at time 2000 sorts
					// before one modified at 1000.
					return Long.valueOf(o2.lastModified()).compareTo(
							o1.lastModified());
				}

			});

			for (int i = 0; i < files.length; i++) {
				// Only the last extension is removed: "a.b.png" becomes "a.b".
				String name = files[i].getName().substring(0,
						files[i].getName().lastIndexOf("."));

				// the rest of the file name is a timestamp
				name = name.replace(AppPaths.prefix, "");
				// If what is left is not a number, parseLong throws and the raw name stays as the
				// label.
				try {
					name = dateFormat.format(new Date(Long.parseLong(name)));
				} catch (Exception e) {
					Log.v("KM", "error Formatting", e);
				}

				entries.add(new ImageEntry(name, files[i].getAbsolutePath()));
			}

		}

	}

	@Override
	public void onBackPressed() {

		if (AdController.isAdReady(getApplication())) {
			AdController.showAd();
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.editgrid);
		if (AdController.isAdReady(getApplication())) {
			AdController.showAd();
		}
	}

	@Override
	protected void onDestroy() {
		// The adapter is null when the last load found no images.
		if (adapter != null && adapter.thumbnailCache != null){
			adapter.thumbnailCache.clearCache();
			
		}
		
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		loadImages();
		gridView = (GridView) findViewById(R.id.gridView);
		TextView warningText = (TextView) findViewById(R.id.textWarn);
		if (entries.size() > 0) {
			warningText.setVisibility(View.GONE);

			adapter = new GalleryAdapter(EditGalleryActivity.this,
					R.layout.row_grid, entries);
			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The adapter's thumbnail cache is cleared before leaving the grid.
					if (adapter.thumbnailCache != null) 
						adapter.thumbnailCache.clearCache();
					

					Intent i = new Intent(EditGalleryActivity.this,
							ImageDisplayScreen.class);

					i.putExtra("imgPath", entries.get(position).getPath());

					startActivity(i);

				}
			});

		} else {

			gridView.setVisibility(View.GONE);
			warningText.setVisibility(View.VISIBLE);
			// Finishing after opening the start screen keeps the back button from returning to an
			// empty grid.
			startActivity(new Intent(this, StartScreen.class));
			finish();
		}

	}
	

	/**
	 * Shared by every load; the pattern gives a short month name, the day, and a 12-hour time with
	 * an AM/PM marker in the default locale.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MMM dd hh:mm aaa");

}

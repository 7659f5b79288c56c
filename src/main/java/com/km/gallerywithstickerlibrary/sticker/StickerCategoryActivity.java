package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.flagprofilepicture.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A grid of the app's stickers (assets/stickers). Taps select and unselect; Done returns the
 * chosen ones as "StickerpathList" ("assets://stickers/&lt;file&gt;"). The extras back_button,
 * done_button and top_bar give the bar's drawables.
 */
public class StickerCategoryActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Background of the cells whose URI is in selected.
	 */
	private static final int SELECTED_COLOR = 0xFF42A5F5;
	private final ArrayList<String> stickers = new ArrayList<String>();
	/**
	 * Holds URIs taken from stickers, each at most once, in the order they were picked.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_category);
		Intent intent = getIntent();
		// With no top_bar extra the id is 0, which leaves the bar with no background.
		findViewById(R.id.layoutStickerTopBar).setBackgroundResource(intent.getIntExtra("top_bar", 0));
		((ImageView) findViewById(R.id.imageViewStickerBack)).setImageResource(intent.getIntExtra("back_button", 0));
		((ImageView) findViewById(R.id.imageViewStickerDone)).setImageResource(intent.getIntExtra("done_button", 0));
		try {
			// list gives bare file names, so each is prefixed to form a URI the image loader
			// accepts.
			for (String file : getAssets().list("stickers"))
				stickers.add("assets://stickers/" + file);
		} catch (IOException e) {
			// no stickers: the grid stays empty
		}
		adapter = new BaseAdapter() {
			public int getCount() {
				return stickers.size();
			}

			public Object getItem(int position) {
				return stickers.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views are reused, so every property below is set on each call, not just
				// when the view is new.
				ImageView view = convertView != null ? (ImageView) convertView : new ImageView(StickerCategoryActivity.this);
				// 96 dp in pixels: at density 2 each cell is 192 px square.
				int side = (int) (96 * getResources().getDisplayMetrics().density);
				view.setLayoutParams(new GridView.LayoutParams(side, side));
				// The padding leaves a frame of background around the image, which is where the
				// selection colour shows.
				view.setPadding(8, 8, 8, 8);
				String uri = stickers.get(position);
				// Colour 0 is transparent, so a recycled view of a selected cell loses its
				// highlight when it now shows an unselected one.
				view.setBackgroundColor(selected.contains(uri) ? SELECTED_COLOR : 0);
				ImageLoader.getInstance().displayImage(uri, view);
				return view;
			}
		};
		GridView grid = (GridView) findViewById(R.id.gridViewStickers);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String uri = stickers.get(position);
		// remove returns true when the URI was there, so a second tap unselects; otherwise it is
		// added at the end.
		if (!selected.remove(uri))
			selected.add(uri);
		// Redraws all cells so the changed background shows.
		adapter.notifyDataSetChanged();
	}

	public void onClickBack(View view) {
		finish();
	}

	public void onClickDone(View view) {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", selected));
		finish();
	}
}

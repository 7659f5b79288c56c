package com.km.cutpaste.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.cutpaste.util.thumbnail.ThumbnailLoader;
import com.km.flagprofilepicture.R;

import java.util.List;

/** Grid rows (R.layout.row_grid): the image's thumbnail and its label. */
public class GalleryAdapter extends ArrayAdapter<ImageEntry> {
	private final int layoutId;
	public ThumbnailLoader thumbnailCache;

	public GalleryAdapter(Context context, int layoutId, List<ImageEntry> entries) {
		super(context, layoutId, entries);
		this.layoutId = layoutId;
		thumbnailCache = new ThumbnailLoader(context, 150, 150);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		ImageEntry entry = getItem(position);
		((TextView) row.findViewById(R.id.textName)).setText(entry.getName());
		thumbnailCache.loadThumbnail(entry.getPath(), (ImageView) row.findViewById(R.id.imageThumb));
		return row;
	}
}

package com.km.cutpaste.util.thumbnail;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/** Shows image files as small thumbnails through the image loader. */
public class ThumbnailLoader {
	private final ImageSize size;

	public ThumbnailLoader(Context context, int width, int height) {
		size = new ImageSize(width, height);
	}

	public void loadThumbnail(String path, ImageView view) {
		ImageLoader.getInstance().displayImage("file://" + path, view, size);
	}

	/** Frees the decoded thumbnails held in memory. */
	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}
}

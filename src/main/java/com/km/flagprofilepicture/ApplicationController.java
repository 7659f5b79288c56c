/*
 * Sets up process-wide state when the application starts. It stores the running instance in a
 * static field, initialises AppPaths, and configures the shared ImageLoader singleton that the
 * activities use for flag downloads and local previews.
 */
package com.km.flagprofilepicture;

import android.app.Application;

import com.km.cutpaste.util.AppPaths;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends Application {

	public static final String TAG = ApplicationController.class
			.getSimpleName();

	private static ApplicationController instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppPaths.init(this);
		StorageUtils.getOwnCacheDirectory(getApplicationContext(),"UniversalImageLoader/Cache");

		// These are the default options for any load that passes none of its own: a launcher-icon
		// stub while loading, memory and disk caching, and scaling to exactly the target size.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher)
				.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();

		// ImageLoader must be initialised before its first load, so it is done here, ahead of any
		// activity. It uses five worker threads and names disk cache files by their MD5 hash.
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(5)
						.threadPriority(4).denyCacheImageMultipleSizesInMemory()
						 .memoryCache(new WeakMemoryCache())
						.memoryCache(new LruMemoryCache(10 * 1024 * 1024)).diskCacheFileNameGenerator(new Md5FileNameGenerator())
						.defaultDisplayImageOptions(options).build());

	}
}

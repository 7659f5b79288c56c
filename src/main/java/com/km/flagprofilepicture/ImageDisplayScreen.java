/*
 * Shows a saved image file full screen through ImageLoader and lets the user delete it after
 * confirmation or share it through a chooser. The file path arrives as the "imgPath" extra and is
 * used by all three actions.
 */
package com.km.flagprofilepicture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdController;

import java.io.File;

public class ImageDisplayScreen extends Activity {

	String imagePath;
	private ImageView imageView;
	private ImageLoader imageLoader;

	@Override
	public void onBackPressed() {
		if (AdController.shouldShowAd(getApplication()))
			AdController.showAd();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_display_screen);
		
		imageLoader = ImageLoader.getInstance();
		
		 // These per-call options replace the application defaults: a loader drawable while
		 // loading, and a gallery icon for empty or failed loads.
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.loader)
         .showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
         .showImageOnFail(android.R.drawable.ic_menu_gallery)
         .build();
		imageView = (ImageView) findViewById(R.id.imageview_showimage);
		imagePath = getIntent().getStringExtra("imgPath");
		
		
		imageLoader.displayImage("file://" + imagePath, imageView, options);
		if (AdController.shouldShowAd(getApplication()))
			AdController.showAd();
		
		
	}

	public void onDelete(View view) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.delete_file_confirmation);
		builder.setMessage(R.string.are_you_sure_you_want_to_delete_confrimation);
		builder.setPositiveButton(R.string.yes_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						File file = new File(imagePath);
						// The toast appears only if the delete succeeded, but the screen closes
						// either way.
						if (file.delete()) {
							Toast.makeText(ImageDisplayScreen.this,
									R.string.creation_deleted,
									Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				});

		builder.setNegativeButton(R.string.no_confimr, null);
		builder.show();
	}

	@Override
	protected void onDestroy() {
		if (imageLoader != null)
			imageLoader.stop();
		
		super.onDestroy();
	}
	
	public void onShare(View view) {
		try {

			Intent i = new Intent();
			i.setAction(Intent.ACTION_SEND);
			i.setType("image/png");
			// The file is shared as a file URI with an image/png type. Any failure starting the
			// chooser is logged and otherwise ignored.
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			ImageDisplayScreen.this.startActivity(Intent.createChooser(i,
					"My Photo"));
		} catch (Exception e) {
			Log.v("KM", "Error sharing photo");
		}
	}
}

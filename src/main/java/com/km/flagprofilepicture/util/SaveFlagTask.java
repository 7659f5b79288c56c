/*
 * Saves a bitmap off the main thread: onPreExecute shows a progress dialog, doInBackground writes
 * the JPEG and returns its path or null, and onPostExecute, back on the main thread, dismisses the
 * dialog and either shows a disk-space toast or opens ImageDisplayScreen with the path as
 * "imgPath".
 */
package com.km.flagprofilepicture.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.km.cutpaste.util.freecollage.util.IoUtil;
import com.km.flagprofilepicture.ImageDisplayScreen;
import com.km.flagprofilepicture.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the flag picture as a JPEG into Pictures/<app name>, then shows it in ImageDisplayScreen.
 */
public class SaveFlagTask extends AsyncTask<Void, Void, String> {

	private final Activity activity;
	private final Bitmap bitmap;
	private ProgressDialog progressDialog;

	public SaveFlagTask(Activity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.saving_image_dialog));
	}

	@Override
	protected String doInBackground(Void... params) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				activity.getString(R.string.app_name));
		// The millisecond timestamp in the name, as in Flag_<millis>.jpg, keeps successive saves
		// apart.
		File file = new File(dir, "Flag_" + System.currentTimeMillis() + ".jpg");
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 90; a compress that reports false counts as failure like an IOException,
			// giving null.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file.getPath() : null;
		} catch (IOException e) {
			return null;
		} finally {
			IoUtil.closeQuietly(out);
		}
	}

	@Override
	protected void onPostExecute(String path) {
		// The dialog is dismissed on both the success and the failure path.
		progressDialog.dismiss();
		if (path == null)
			Toast.makeText(activity, R.string.check_disk_space, Toast.LENGTH_LONG).show();
		else
			activity.startActivity(new Intent(activity, ImageDisplayScreen.class).putExtra("imgPath", path));
	}
}

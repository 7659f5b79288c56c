/*
 * Shows a photo passed in the "url" extra, lets the user pick flag emoji from a searchable grid
 * and places each one on the photo as a movable sticker, then saves the combined image as a JPEG
 * in the camera or gallery folder. onCreate reads the photo's bounds and EXIF orientation to lock
 * the screen orientation. It then calls initViews to wire the grid, search box and sticker view,
 * and loadPhoto to decode the photo off the UI thread. Search results are kept in lists that the
 * grid click handler also reads, so a tapped position maps to the flag actually shown.
 * SaveCollageTask renders the final bitmap and writes it through saveBitmap in the background.
 */
package com.km.flagtattos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdController;
import com.km.cutpaste.util.freecollage.objects.PhotoSticker;
import com.km.cutpaste.util.freecollage.objects.TouchController;
import com.km.cutpaste.util.freecollage.util.IoUtil;
import com.km.flagprofilepicture.FlagEmojiActivity;
import com.km.flagprofilepicture.adapters.FlagGridAdapter;
import com.km.flagprofilepicture.R;
import com.km.flagprofilepicture.models.FlagInfo;
import com.km.flagprofilepicture.util.FlagBitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerActivityFlagTattoos extends Activity implements StickerViewFlagTattoos.StickerActionListener,View.OnClickListener,DialogInterface.OnClickListener
{
	 private StickerViewFlagTattoos stickerView;
    private ImageLoader imageLoader;
    /**
     * Taken from the "url" intent extra; when it is null, onCreate calls finish() and never starts
     * loadPhoto.
     */
    private String photoPath;
    /**
     * True when the stored pixel width exceeds the height; it must be set before initViews, which
     * uses it to pick 5 grid columns instead of 3.
     */
    private boolean isLandscape;
    /**
     * Bounds passed to FlagBitmapLoader.decodeScaledBitmap so the decoded photo is sized to the
     * screen.
     */
    private Point screenSize;
    private TextView noResultText;
    private EditText searchEdit;
    /**
     * Length of the latest search key; country names shorter than this are skipped because they
     * cannot contain the key.
     */
    private int searchLength;
    /**
     * After a search, displayedCountries points to this same list object, so clearing either one
     * in filterFlags clears both.
     */
    private List<FlagInfo> filteredCountryList;
    private List<FlagInfo> countryList;
    /**
     * Points to countryList itself rather than a copy; filterFlags always searches the full list.
     */
    private List<FlagInfo> searchList;
    GridView gvRegions;
    /**
     * An empty list means no filter result is active, and the grid click handler then indexes
     * countryList.
     */
    private List<FlagInfo> displayedCountries = new ArrayList<FlagInfo>();

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }
    /**
     * Runs on SaveCollageTask's background thread. It writes the bitmap as JPEG at quality 100
     * into getSaveFolder(), registers the file with MediaStore, and returns false on any
     * exception. The stream is closed in every case.
     */
    private boolean saveBitmap(Bitmap bitmap)
    {

        File file = getSaveFolder();
        if (!file.exists())
        {
            file.mkdirs();
        }

        // The millisecond timestamp keeps names unique across saves made at different times.
        String fileName = "waterfalls" + System.currentTimeMillis()
                        + ".jpg";

        File newFile = new File(file, fileName);
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Flushing before the MediaStore insert makes the bytes reach the file first, so
            // lastModified and the gallery entry describe the finished image.
            out.flush();

            // update meta data of saved file
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.ImageColumns.DATA, newFile.getPath());
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, newFile.lastModified());

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // Tells content observers about the new file URI so galleries can refresh.
            getContentResolver().notifyChange(Uri.parse("file://" + newFile.getPath()), null);

            return true;

        } catch (Exception e)
        {
            Log.v("KM", "Error saving collage", e);
            return false;
        } finally {
            IoUtil.closeQuietly(out);
        }

    }

    /**
     * Returns true only for EXIF rotations of 90 or 270 degrees, where the displayed width and
     * height swap. Normal, 180 degrees, a missing tag or any exception, such as an unreadable
     * path, all yield false.
     */
    public static boolean isExifRotated(String path) {
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

                case ExifInterface.ORIENTATION_NORMAL:
                    // Do nothing. The original image is fine.
                    return false;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return true;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return false;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return true;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return false;
    }

    private void doNothing() {
    }

    @SuppressLint("DefaultLocale")
    private void filterFlags(String searchKey) {
        searchLength = searchKey.length();
        filteredCountryList.clear();
        displayedCountries.clear();

        for (int i = 0; i < searchList.size(); i++) {

            if (searchList.get(i).getCountry() != null) {
                if (searchLength <= searchList.get(i).getCountry().length()) {
                    if (searchList.get(i).getCountry().toLowerCase()
                            .contains(searchKey.toLowerCase())) {

                        filteredCountryList.add(searchList.get(i));
                    }
                }
            }
            if (filteredCountryList.size() <= 0) {
                noResultText.setVisibility(View.VISIBLE);
                noResultText.setText(R.string.no_search_result_found_label);

            } else {
                noResultText.setVisibility(View.GONE);
            }
            // Makes the click handler index the filtered list, which is the list the adapter now
            // shows.
            displayedCountries = filteredCountryList;
            flagAdapter.setFlags(filteredCountryList);
            flagAdapter.notifyDataSetChanged();
        }
    }

    private FlagGridAdapter flagAdapter;


    /**
     * Must run after setContentView and after isLandscape is set. filteredCountryList and
     * searchList are assigned at the end, which is safe because the text watcher calls filterFlags
     * only when the user later edits the search box.
     */
    private void initViews() {
       screenSize = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay());

        stickerView = (StickerViewFlagTattoos) findViewById(R.id.sticker);
        stickerView.setOnActionListener(this);

        /////flag start
        searchEdit = (EditText) findViewById(R.id.editText_search);

        noResultText = (TextView) findViewById(R.id.textnosearch);
        gvRegions = (GridView) findViewById(R.id.gridview_flags);

        gvRegions.setNumColumns(3);

        if(isLandscape){
            gvRegions.setNumColumns(5);
        }
        countryList = FlagEmojiActivity.buildFlagList();

        flagAdapter = new FlagGridAdapter(this, countryList);

        gvRegions.setAdapter(flagAdapter);
        gvRegions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // With no active filter, position i refers to the full countryList; otherwise it
                // refers to the filtered list. After adding the sticker, the picker panel is
                // hidden.
                if (displayedCountries == null || displayedCountries.size() <= 0)
                    addSticker(countryList.get(i).getEmoji());
                else
                    addSticker(displayedCountries.get(i).getEmoji());

               findViewById(R.id.flag_layout).setVisibility(View.GONE);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Filtering runs on every keystroke with the full current text, not just the
                // change.
                filterFlags(s.toString());

            }
        });
        filteredCountryList = new ArrayList<FlagInfo>();
        searchList = countryList;

        //////flag end here
    }
    /**
     * Draws the emoji as a bitmap with a text size of 256 and adds it as a sticker centred in the
     * view. For example, a view of 1080x1920 and a bitmap of 300x340 give a position of (390,
     * 790).
     */
    private void addSticker(String key){
        Bitmap bitmap=textToBitmap(key,256);
        if(bitmap!=null) {
            PhotoSticker sticker = new PhotoSticker(bitmap,getResources());
            stickerView.addSticker(sticker);
           int[] position = new int[]{stickerView.getWidth() / 2 - bitmap.getWidth() / 2,
                   stickerView.getHeight() / 2 - bitmap.getHeight() / 2};
            stickerView.placeStickers(StickerActivityFlagTattoos.this, true,position);
            stickerView.invalidate();
        }

    }
    /**
     * The progress dialog is shown on the UI thread before decoding starts and is dismissed in
     * showPhoto. A decode failure produces null, which shows a toast and closes the activity
     * instead of leaving an empty editor.
     */
    private void loadPhoto(final String photoPath) {
        new AsyncTask<String,Void,Bitmap>(){
            ProgressDialog progressDialog;
            @Override
            protected Bitmap doInBackground(String... path) {
                Bitmap sizePhoto=null;
                try {
                    sizePhoto =FlagBitmapLoader.decodeScaledBitmap(path[0],screenSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return sizePhoto;
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(StickerActivityFlagTattoos.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.loading_message));
                progressDialog.show();
            }


            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showPhoto(bitmap);
            }
            protected void showPhoto(Bitmap bitmap) {
                progressDialog.dismiss();
                if(bitmap!=null) {
                    stickerView.setPhoto(bitmap);
                    stickerView.invalidate();
                }
                else {
                    Toast.makeText(StickerActivityFlagTattoos.this,R.string.unable_to_load_photo_please_try_another,Toast.LENGTH_LONG).show();
                    StickerActivityFlagTattoos.this.finish();
                }
            }

        }.execute(photoPath);


    }
    /**
     * ascent() is negative, so its negation is the baseline distance from the top. The height is
     * that distance plus descent(), and the width is the measured text width, each rounded by
     * +0.5f. For instance, an ascent of -240 and a descent of 60 give a 300-pixel-high bitmap with
     * text drawn at y=240.
     */
    public Bitmap textToBitmap(String text, float textSize) {

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);

        float baseline = -textPaint.ascent();

        Bitmap image = Bitmap.createBitmap((int) (textPaint.measureText(text) + 0.5f),
                (int) (baseline + textPaint.descent() + 0.5f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0f, baseline, textPaint);
        return image;
    }
    /**
     * Prefers DCIM/Camera when it exists as a directory. Otherwise it picks the DCIM subfolder
     * with the most entries, skipping two named folders; the strict comparison keeps the first
     * folder among equals, and a folder with no entries is never chosen. If no folder qualifies,
     * it falls back to the public Pictures directory.
     */
    public File getSaveFolder() {

        File cameraFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File toSaveFileIn = new File(cameraFolder, "Camera");
        if (!toSaveFileIn.exists() || !toSaveFileIn.isDirectory()) {
            int imageCount = 0;

            // file is not present there
            File[] files = cameraFolder.listFiles();

            toSaveFileIn = null;
            if (files != null && files.length > 0) { // if directory is not empty
                for (File file : files) {
                    // Counts every entry in the folder, not only images.
                    if (file.isDirectory() && file.listFiles() != null && file.listFiles().length > imageCount
                            && !file.getName().equalsIgnoreCase(".thumbnails")
                            && !file.getName().equalsIgnoreCase("Facebook")) {
                        // select the folder which has maximum image count
                        toSaveFileIn = file;
                        imageCount = file.listFiles().length;
                    }

                }
            }
            if (toSaveFileIn == null) {
                // still not found save in default gallary folder
                toSaveFileIn = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }

        }

        return toSaveFileIn;
    }

    /**
     * Renders and saves the sticker composition without blocking the UI. The dialog cannot be
     * cancelled, so the user waits for the write to finish.
     */
    class SaveCollageTask extends AsyncTask<Void,Void,Boolean>
    {
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            // getFinalBitmap is called on the background thread, together with the JPEG
            // compression.
            Bitmap collageBitmap=stickerView.getFinalBitmap();
            return saveBitmap(collageBitmap);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveFinished(result);
        }

        /**
         * On failure, it shows a disk-space message. On success, it shows an ad when one is
         * available, and otherwise the saved-to-gallery toast.
         */
        protected void onSaveFinished(Boolean saved) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (!saved)
                Toast.makeText(StickerActivityFlagTattoos.this, R.string.check_disk_space,
                        Toast.LENGTH_LONG).show();
            else if (AdController.isAdAvailable(getApplication()))
                AdController.showAd();
            else
                Toast.makeText(StickerActivityFlagTattoos.this, R.string.collage_saved_in_gallary,
                        Toast.LENGTH_LONG).show();


        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(StickerActivityFlagTattoos.this);
                progressDialog.setCancelable(false);
                progressDialog.setTitle(getString(R.string.please_wait_dialoge_msg));

                progressDialog.setMessage(getString(R.string.save_process));
                progressDialog.show();
            }
        }



    }

    @Override
    public void showStickerOptions(Object sticker, TouchController.PointInfo pointerInfo) {
        if(sticker!=null)
        {
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle(R.string.choose_your_option);
            builder.setItems(getResources().getStringArray(R.array.Options2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which==0)
                    {
                        stickerView.removeSticker(sticker);
                        stickerView.invalidate();

                    }
                }
            });
            AlertDialog dialog=builder.create();
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open flag picker. Only when the picker is hidden does it show an
        // available ad and leave the activity.
        if(findViewById(R.id.flag_layout).getVisibility()== View.VISIBLE)
            findViewById(R.id.flag_layout).setVisibility(View.GONE);
        else {
            if (AdController.isAdAvailable(getApplication()))
                AdController.showAd();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The flag button opens the picker panel; saving requires at least one sticker and
            // otherwise only shows a hint.
            case R.id.imageButtonIcFlag:
                findViewById(R.id.flag_layout).setVisibility(View.VISIBLE);
                break;
            case R.id.imageButtonIcSave:
                if(stickerView.hasStickers()) {
                    new SaveCollageTask().execute();
                }
                else{
                    Toast.makeText(this,getString(R.string.msg_pls_add_sticker),Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean rotated = false;
        isLandscape=false;
        // Only the image bounds are decoded (inJustDecodeBounds), so the orientation check
        // allocates no pixel memory.
        Intent intent = getIntent();
        if (intent != null) {
            photoPath = intent.getStringExtra("url");
            if (photoPath != null) {
                BitmapFactory.Options bf = new BitmapFactory.Options();
                bf.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, bf);
                if (bf.outWidth > bf.outHeight) {
                    isLandscape = true;
                }

            } else {
                // finish() does not return, so onCreate continues; isExifRotated then yields
                // false, and the null check below skips loadPhoto.
                finish();

            }
        }

        rotated = isExifRotated(photoPath);

        // The locked orientation follows how the photo will look once EXIF rotation is applied:
        // landscape XOR rotated. For example, a 4000x3000 file tagged 90 degrees looks upright, so
        // the screen is locked to portrait.
        if (isLandscape) {

            if (rotated) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            }
        } else {
            if (rotated) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
        }

        setContentView(R.layout.activity_sticker_flag_tattoos);
        imageLoader= ImageLoader.getInstance();
        // Any exception from setting up views or starting the load shows a toast and closes the
        // activity; the return also skips the ad below.
        try {
            initViews();
            if (photoPath != null) {
               loadPhoto(photoPath);
               doNothing();
            }
        } catch (Exception e) {
            Toast.makeText(this,R.string.unable_to_load_photo,Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if(AdController.isAdAvailable(getApplication())){
            AdController.showAd();
        }

    }
}

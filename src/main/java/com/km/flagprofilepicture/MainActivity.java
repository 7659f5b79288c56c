/*
 * Runs the main menu and links screens through request codes. A gallery pick (1) stores the chosen
 * path and opens the country chooser (2), and a country result either opens FlagActivity with the
 * flag and path or, when isFlagCover is set, crops that image. The tattoo flow (1001) passes the
 * picked path to the sticker screen, which also answers as request 2. After cropping (3), the
 * image is read back from a temp file, shaped and saved as a PNG whose path replaces the earlier
 * one in preferences. selectedPath and isFlagCover carry state between these callbacks.
 */
package com.km.flagprofilepicture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dexati.adclient.AdController;
import com.dexati.adclient.CrossPromoLoader;
import com.km.cutpaste.util.CutMainActivity;
import com.km.cutpaste.util.PreferenceUtil;
import com.km.cutpaste.util.freecollage.util.IoUtil;
import com.km.flagprofilepicture.crop.CropBitmapHelper;
import com.km.flagprofilepicture.crop.CropImage;
import com.km.flagprofilepicture.flags.Flag;
import com.km.flagtattos.StickerActivityFlagTattoos;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class MainActivity extends Activity {
    /**
     * Set in onCreate from the display metrics and public so other classes can read the screen
     * height.
     */
    public static int screenHeight;
    /**
     * A final field with a constant initializer, so it can serve as a case label in
     * onActivityResult.
     */
    private final int cropRequestCode = 3;
    protected String imagePath;
    private boolean isFlagCover = false;
    /**
     * Stored by startCrop so the crop result is shaped the same way as it was requested.
     */
    private int cropShape;
    /**
     * Decodes the file at tempPath in two passes and needs tempPath and screenSize set first. For
     * example, a 2000x1000 image on a 1080x1920 screen is wider than the screen, so inSampleSize 2
     * yields a 1000x500 bitmap. Larger images are still only halved once. It returns null if the
     * file is missing.
     */
    private Bitmap loadTempBitmap() {
        FileInputStream in = null;
        Bitmap bitmap = null;
        try {
            in = new FileInputStream(tempPath);

            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the width and height, with no pixel memory.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            // The bounds pass has used up the stream, so it is closed here and a fresh stream is
            // opened for the real decode.
            IoUtil.closeQuietly(in);

            BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            if (o.outHeight > screenSize.y || o.outWidth > screenSize.x) {
                scaledOptions.inSampleSize = 2;
            }
            in = new FileInputStream(tempPath);
            bitmap = BitmapFactory.decodeStream(in, null, scaledOptions);
            return bitmap;
        } catch (FileNotFoundException e) {
            // no cropped image available, fall through and return null
        } finally {
            IoUtil.closeQuietly(in);
        }

        // Reached only after FileNotFoundException, when bitmap is still null.
        return bitmap;
    }
    private Point screenSize;
    private String tempPath;
    private String selectedPath;

    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }
    private void saveBitmap(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + getString(R.string.app_name));
        myDir.mkdirs();
        // The millisecond timestamp gives each save its own name, so the delete below runs only
        // when two saves fall in the same millisecond.
        String fname = "CroppedImage-" + System.currentTimeMillis()
                + ".png";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            // The previous image is removed and the new path recorded only after compress and
            // flush succeed. If writing throws, the preference keeps the old path.
            deleteFileAtPath(PreferenceUtil.getImagePath(this));
            PreferenceUtil.setImagePath(this, file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(out);
        }
    }

    private void deleteFileAtPath(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }
    /**
     * With an imagePath set, it asks for an 815:351 aspect and an 815x351 output, a width of about
     * 2.3 times the height. Without one, it sends only res 0. The result comes back as request 3.
     */
    public void startCrop(int shape) {
        cropShape = shape;
        Intent intent = new Intent();
        intent.putExtra("shape", shape);
        intent.putExtra("squareCrop", "squareCrop");
        intent.setClass(this, CropImage.class);
        if (imagePath != null) {
            intent.putExtra("image-path", imagePath);
            intent.putExtra("aspectX", 815);
            intent.putExtra("aspectY", 351);
            intent.putExtra("outputX", 815);
            intent.putExtra("outputY", 351);
        } else {
            intent.putExtra("res", 0);
        }
        startActivityForResult(intent, cropRequestCode);
    }

    public void emoji(View view) {
        isFlagCover = false;
        startActivity(new Intent(this, FlagEmojiActivity.class));
    }

    /**
     * isFlagCover picks the crop branch in request 2. emoji, flagTattoos, onCut and onGallery reset
     * it.
     */
    public void flagCover(View view) {
        isFlagCover = true;
        Intent intent = new Intent(this, CountryChooserActivity.class);
        intent.putExtra("isFlagCover", true);
        startActivity(intent);
    }

    public void flagTattoos(View view) {
        isFlagCover = false;
        Intent galleryTabActivity = new Intent(this, GalleryTabActivity.class);
        galleryTabActivity.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.gallary_title));
        galleryTabActivity.putExtra(GalleryExtras.EXTRA_SHOW_STICKERS, false);
        startActivityForResult(galleryTabActivity, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                // Gallery result: the picked path is kept in selectedPath until the country
                // chooser answers.
                if (resultCode == RESULT_OK && data != null) {
                    selectedPath = data.getStringExtra("path");
                    Intent countryChooserIntent = new Intent(this, CountryChooserActivity.class);
                    startActivityForResult(countryChooserIntent, 2);
                }

                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    // With a path and no flag-cover mode, the chosen Flag and the path go to
                    // FlagActivity. With flag-cover mode, the path becomes imagePath and is
                    // cropped with shape 1. An empty selectedPath does nothing.
                    if (!TextUtils.isEmpty(selectedPath) && !isFlagCover) {
                        Flag selectedFlag = (Flag) data.getSerializableExtra("frame");
                        Intent flagIntent = new Intent(this, FlagActivity.class);
                        flagIntent.putExtra("frame", selectedFlag);
                        flagIntent.putExtra("path", selectedPath);
                        startActivity(flagIntent);
                    } else if (!TextUtils.isEmpty(selectedPath)) {
                        imagePath = selectedPath;
                        startCrop(1);
                    }

                }
                break;
            case 1001:
                if (resultCode == RESULT_OK && data != null) {
                    // The tattoo's path also goes into selectedPath. When the sticker screen
                    // answers as request 2 with isFlagCover false, FlagActivity opens with that
                    // path.
                    selectedPath = data.getStringExtra("path");
                    Intent selectedTattoo = new Intent(this, StickerActivityFlagTattoos.class);
                    selectedTattoo.putExtra("url", selectedPath);
                    startActivityForResult(selectedTattoo, 2);
                }
                //Tatoo Flow

                break;

            // Runs only for RESULT_OK. The cropped image is read from the fixed temp file, not
            // from data.
            case cropRequestCode:
                String path = "" + Environment.getExternalStorageDirectory();
                // A fixed file name in the external storage root, rebuilt on every crop result
                // before loadTempBitmap reads it.
                tempPath = path + File.separator + "temp_img.jpg";
                if (tempPath != null && resultCode == RESULT_OK) {
                    Bitmap bitmap = loadTempBitmap();
                    if (bitmap != null) {
                        Resources resources = getResources();
                        // The stored shape is applied and the same bitmap object is then saved.
                        new CropBitmapHelper(bitmap, resources).apply(cropShape);
                        saveBitmap(bitmap);

                    }

                }
                break;
        }
        // Runs for every request code, including ones no case handles.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While an interstitial is ready, back shows it instead of leaving. Only when none is
        // ready does back close the activity.
        if (AdController.isInterstitialReady(getApplication())) {
            AdController.showInterstitial(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * appKeys, appTitles, appPackages and the appIcons array in onCreate are parallel, each with
     * 11 entries. The same index must mean the same app in all four.
     */
    private static String[] appKeys = { "broken", "faceswap",
            "snapit", "cutpaste", "makeup", "quotes", "waterfalls", "mixer", "gridbuilder", "multiphoto", "ghostcamera"
    };
    private static String[] appTitles = { "Broken Screen Prank", "Face Swap",
            "Snap Stickers", "Cut Paste Photos", "Makeup Editor", "Picture Quotes", "Waterfall Frames",
            "Photo Mixer", "Picture Grids", "Multi Photo Camera", "Ghost Camera"
    };
    private static String[] appPackages = { "com.prankdesk.brokenscreenprank",
            "com.km.faceswap",
            "com.km.snappyphotostickers", "com.km.cutpaste.util", "com.km.facemakeup", "com.km.picturequotes", "com.km.waterfallframes",
            "com.km.photo.mixer", "com.km.photogridbuilder", "com.km.multiphoto.camera", "com.km.ghostcamera"
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sets screenSize, which loadTempBitmap later compares against.
        screenSize = getDisplaySize(((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay());
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        AdController.initialize(getApplication());
        LinearLayout AdlayoutMediumRect = (LinearLayout) findViewById(R.id.adViewBottom);
        Integer[] appIcons = {R.drawable.broken, R.drawable.faceswap, R.drawable.snapit, R.drawable.cutpaste, R.drawable.makeup, R.drawable.quotes, R.drawable.waterfalls, R.drawable.mixer, R.drawable.gridbuilder, R.drawable.multiphoto, R.drawable.ghostcamera};
        CrossPromoLoader.load(getApplication(),
                AdlayoutMediumRect,
                6,
                appKeys,
                appTitles,
                appPackages,
                appIcons);
    }

    public void onCut(View view) {
        isFlagCover = false;
        Intent cutIntent = new Intent(this, CutMainActivity.class);
        startActivity(cutIntent);
    }

    public void onGallery(View view) {
        isFlagCover = false;
        Intent galleryTabActivity = new Intent(this, GalleryTabActivity.class);
        galleryTabActivity.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.gallary_title));
        galleryTabActivity.putExtra(GalleryExtras.EXTRA_SHOW_STICKERS, false);
        startActivityForResult(galleryTabActivity, 1);
    }
}

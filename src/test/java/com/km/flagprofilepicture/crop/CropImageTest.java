package com.km.flagprofilepicture.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.km.TestFiles;
import com.km.flagprofilepicture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    /** Opens the crop screen as the country chooser does, on a 120x80 flag: red left of x 40, blue right, green from y 50. */
    private CropImage open(String code) throws Exception {
        File folder = TestFiles.serveFlags(code);
        Bitmap flag = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                flag.setPixel(x, y, y >= 50 ? Color.GREEN : x < 40 ? Color.RED : Color.BLUE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, code + "-large.png"))) {
            flag.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("shape", 1).putExtra("squareCrop", "squareCrop")
                .putExtra("image-path", "http://backgrounds.example/flags/" + code + "-large.png")
                .putExtra("aspectX", 815).putExtra("aspectY", 351)
                .putExtra("outputX", 815).putExtra("outputY", 351);
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        TestFiles.idle();
        return crop;
    }

    @Test
    public void saveWritesTheDefaultBoxAt815x351() throws Exception {
        CropImage crop = open("hu");
        CropImageView view = crop.findViewById(R.id.image);
        assertEquals(1, view.highlightViews.size());
        // No face found: 4/5 of the shorter side wide, 815:351 high, centred.
        assertEquals(new Rect(28, 26, 92, 53), view.highlightViews.get(0).getCropRect());

        File out = new File(Environment.getExternalStorageDirectory(), "temp_img.jpg");
        out.delete();
        crop.findViewById(R.id.save).performClick();
        for (int i = 0; i < 100 && !crop.isFinishing(); i++) {
            Thread.sleep(50);
        }
        TestFiles.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertEquals(815, saved.getWidth());
        assertEquals(351, saved.getHeight());
        // Flag x 40 lies 12/64 across the box, y 50 24/27 down it.
        assertEquals(Color.RED, saved.getPixel(100, 100));
        assertEquals(Color.BLUE, saved.getPixel(250, 100));
        assertEquals(Color.BLUE, saved.getPixel(800, 300));
        assertEquals(Color.GREEN, saved.getPixel(400, 330));
    }

    @Test
    public void touchKeepsTheBoxInsideWithItsAspectAndDiscardCancels() throws Exception {
        CropImage crop = open("pl");
        CropImageView view = crop.findViewById(R.id.image);
        CropHighlightView box = view.highlightViews.get(0);
        // Drag the middle far right: the box stops at the flag's edge, same size.
        drag(view, 60, 40, 1000, 0);
        assertEquals(new Rect(56, 26, 120, 53), box.getCropRect());
        // Drag the left edge inwards: it shrinks about its centre, keeping 64:27.
        drag(view, 56, 40, 2 * view.getScale(), 0);
        Rect r = box.getCropRect();
        assertEquals(new Rect(58, 27, 118, 52), r);
        // Drag the top edge far up: it grows only until it fills the flag's width.
        drag(view, 88, 27, 0, -1000);
        r = box.getCropRect();
        assertEquals(0, r.left);
        assertEquals(120, r.right);
        assertTrue(r.top >= 0 && r.bottom <= 80);
        assertEquals(120 * 27 / 64f, r.height(), 1);

        crop.findViewById(R.id.discard).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void aResourcePictureGetsItsBoxToo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("squareCrop", "squareCrop").putExtra("res", R.drawable.help_flag);
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        TestFiles.idle();
        CropImageView view = crop.findViewById(R.id.image);
        assertEquals(1, view.highlightViews.size());
        // 240x160, square: 4/5 of 160 each way, centred.
        assertEquals(new Rect(56, 16, 184, 144), view.highlightViews.get(0).getCropRect());
    }

    /** A finger down at flag pixel (x, y), moved by (dx, dy) view pixels, then lifted. */
    private static void drag(CropImageView view, float x, float y, float dx, float dy) {
        float[] p = {x, y};
        view.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, p[0] + dx, p[1] + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p[0] + dx, p[1] + dy, 0));
    }

    @Test
    public void shapesClearOutsideAndTransformCentreCrops() {
        int[] corners = {0, 0, 0, 0, 0, 0};
        for (int shape = 0; shape <= 5; shape++) {
            Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.RED);
            new CropBitmapHelper(b, null).apply(shape);
            assertEquals(Color.RED, b.getPixel(50, 60));
            corners[shape] = Color.alpha(b.getPixel(2, 2)) + Color.alpha(b.getPixel(97, 2));
        }
        // 0 none and 1 square keep the corners; circle, triangle, star and heart clear them.
        assertEquals("[510, 510, 0, 0, 0, 0]", java.util.Arrays.toString(corners));

        // 200x100: green, with red x 50-100, blue x 100-150, yellow y < 20; into 50x50 it is
        // scaled to 100x50 and its middle kept.
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.GREEN);
        Canvas canvas = new Canvas(src);
        Paint paint = new Paint();
        int[][] bands = {{50, 0, 100, 100, Color.RED}, {100, 0, 150, 100, Color.BLUE}, {0, 0, 200, 20, Color.YELLOW}};
        for (int[] b : bands) {
            paint.setColor(b[4]);
            canvas.drawRect(b[0], b[1], b[2], b[3], paint);
        }
        Bitmap out = CropUtils.transform(new Matrix(), src, 50, 50, true);
        assertEquals(50, out.getWidth());
        assertEquals(50, out.getHeight());
        assertEquals(Color.RED, out.getPixel(2, 48));
        assertEquals(Color.BLUE, out.getPixel(47, 30));
        assertEquals(Color.YELLOW, out.getPixel(25, 2));
    }
}

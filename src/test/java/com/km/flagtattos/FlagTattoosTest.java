/*
 * Drives the flag-tattoo feature through Robolectric, from picking a photo on the main screen to
 * the saved picture on disk. The first test follows the whole user path: search and pick a flag,
 * remove it with a long press, place it again, drag, save, and check pixels of the saved file,
 * then covers an empty photo file and a blocked save. The second test checks the arithmetic that
 * maps a sticker moved on screen back to photo pixels. Both send touches through the one helper,
 * touch, which builds multi-pointer events.
 */
package com.km.flagtattos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;

import com.km.TestFiles;
import com.km.cutpaste.util.freecollage.objects.PhotoSticker;
import com.km.flagprofilepicture.MainActivity;
import com.km.flagprofilepicture.R;
import com.km.flagprofilepicture.models.FlagInfo;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlagTattoosTest {

	@Test
	public void tattooJob() throws Exception {
		String photo = TestFiles.photo("tattoo.jpg", 300, 200);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.buttonFlagTattoos).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(GalleryTabActivity.class.getName(), gallery.getComponent().getClassName());
		// Answering the gallery with a "path" extra makes the main activity start the sticker
		// screen, which is the next started intent.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", photo));
		StickerActivityFlagTattoos a = Robolectric.buildActivity(StickerActivityFlagTattoos.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TestFiles.idle();

		View flags = a.findViewById(R.id.flag_layout);
		a.findViewById(R.id.imageButtonIcFlag).performClick();
		assertEquals(View.VISIBLE, flags.getVisibility());
		EditText search = a.findViewById(R.id.editText_search);
		GridView grid = a.findViewById(R.id.gridview_flags);
		// A query with no matching country shows the no-result text; "ital" then narrows the grid
		// to a single entry.
		search.setText("zzz");
		assertEquals(View.VISIBLE, a.findViewById(R.id.textnosearch).getVisibility());
		search.setText("ital");
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Italy", ((FlagInfo) grid.getAdapter().getItem(0)).getCountry().trim());
		grid.performItemClick(null, 0, 0);
		assertEquals(View.GONE, flags.getVisibility());

		// A long press on the flag in the middle offers the options; the first removes it.
		StickerViewFlagTattoos view = a.findViewById(R.id.sticker);
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		touch(view, MotionEvent.ACTION_DOWN, cx, cy);
		// Idling the main looper past the long-press timeout lets the long press fire before the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(view, MotionEvent.ACTION_UP, cx, cy);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertFalse(view.hasStickers());
		a.findViewById(R.id.imageButtonIcSave).performClick();
		// With no sticker left, save only shows a toast asking for one.
		assertEquals(a.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());

		// Again, dragged 60 px left and 40 up, then saved.
		grid.performItemClick(null, 0, 0);
		touch(view, MotionEvent.ACTION_DOWN, cx, cy);
		touch(view, MotionEvent.ACTION_MOVE, cx - 60, cy - 40);
		touch(view, MotionEvent.ACTION_UP, cx - 60, cy - 40);
		a.findViewById(R.id.imageButtonIcSave).performClick();
		TestFiles.idle();
		// Only files starting with "waterfalls" are counted, so exactly one save is expected.
		File[] saved = a.getSaveFolder().listFiles((dir, name) -> name.startsWith("waterfalls"));
		assertEquals(1, saved.length);
		Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(300, result.getWidth());
		assertEquals(200, result.getHeight());
		// The flag's white middle now lies where the photo was red.
		float s = Math.min(view.getWidth() / 300f, view.getHeight() / 200f);
		// The flag starts at the centre of the 300 x 200 photo, at (150, 100); a drag of 60 view
		// pixels becomes 60 / s photo pixels at the fitted scale s.
		int x = Math.round(150 - 60 / s), y = Math.round(100 - 40 / s);
		assertTrue(Color.blue(BitmapFactory.decodeFile(photo).getPixel(x, y)) < 60);
		assertTrue(Color.blue(result.getPixel(x, y)) > 230 && Color.green(result.getPixel(x, y)) > 230);

		String unreadable = TestFiles.photo("broken.jpg", 10, 10);
		// Truncating the file to zero bytes makes decoding fail, so the activity toasts and
		// finishes.
		new FileOutputStream(unreadable).close();
		StickerActivityFlagTattoos broken = Robolectric.buildActivity(StickerActivityFlagTattoos.class,
				new Intent().putExtra("url", unreadable)).setup().get();
		TestFiles.idle();
		assertEquals(a.getString(R.string.unable_to_load_photo_please_try_another), ShadowToast.getTextOfLatestToast());
		assertTrue(broken.isFinishing());

		// A save that can't write the picture says so.
		TestFiles.blockPictures();
		a.findViewById(R.id.imageButtonIcSave).performClick();
		TestFiles.idle();
		assertEquals(a.getString(R.string.check_disk_space), ShadowToast.getTextOfLatestToast());
	}

	/** A sticker lands in the saved picture where it shows over the fitted photo, after drag, pinch and turn. */
	@Test
	public void stickerPlacementInPhotoPixels() {
		StickerViewFlagTattoos view = new StickerViewFlagTattoos(RuntimeEnvironment.getApplication(), null);
		view.layout(0, 0, 400, 400);
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		// Scale is min(400/800, 400/600) = 0.5, so the photo shows as 400 x 300, centred with 50
		// px above and below.
		view.setPhoto(photo); // shown at half size, 50 px from the top
		Bitmap bar = Bitmap.createBitmap(20, 8, Bitmap.Config.ARGB_8888);
		bar.eraseColor(Color.BLACK);
		view.addSticker(new PhotoSticker(bar, view.getResources()));
		view.placeStickers(view.getContext(), true, new int[] { 190, 196 });
		touch(view, MotionEvent.ACTION_DOWN, 200, 200);
		touch(view, MotionEvent.ACTION_MOVE, 220, 180);
		// The second pointer goes down 40 px to the right of the first.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 220, 180, 260, 180);
		// The spread grows from 40 to 80 and turns from horizontal to vertical, around the
		// unchanged midpoint (240, 180).
		touch(view, MotionEvent.ACTION_MOVE, 240, 140, 240, 220); // twice apart, a quarter turn
		touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 240, 140, 240, 220);
		touch(view, MotionEvent.ACTION_UP, 240, 140);
		// Centre (220, 180) in the view, 16 x 40 there: 32 x 80 around (440, 260) in the photo.
		Bitmap result = view.getFinalBitmap();
		int[] pixels = new int[800 * 600];
		result.getPixels(pixels, 0, 800, 0, 0, 800, 600);
		int left = 800, top = 600, right = 0, bottom = 0;
		for (int y = 0; y < 600; y++)
			for (int x = 0; x < 800; x++)
				if (Color.red(pixels[y * 800 + x]) < 128) {
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x + 1);
					bottom = Math.max(bottom, y + 1);
				}
		// Photo x = 220 / 0.5 = 440 and y = (180 - 50) / 0.5 = 260, so 32 x 80 spans 424 to 456
		// and 220 to 300; a tolerance of 1 absorbs rounding.
		assertEquals(424, left, 1);
		assertEquals(456, right, 1);
		assertEquals(220, top, 1);
		assertEquals(300, bottom, 1);
	}

	/**
	 * Takes x, y pairs, one per pointer, with pointer ids 0, 1 and so on in order.
	 */
	private static void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Down and event times are both 0, and the event is dispatched straight to the view,
		// skipping the window.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}

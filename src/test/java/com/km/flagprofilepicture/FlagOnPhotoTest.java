/*
 * Follows the photo-with-flag path through its screens: gallery pick, country search, FlagActivity
 * drawing the flag over the photo, then ImageDisplayScreen sharing and deleting the saved file.
 * Each step takes the intent the previous screen started from its shadow and, where the screen
 * answers with a result, hands that back with receiveResult, so the steps must run in this order.
 * Colours are checked against a flag pixel and a photo pixel with assertBlend. The test ends with
 * a flag the served files lack and with a FlagActivity destroyed while its loading dialog still
 * shows.
 */
package com.km.flagprofilepicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.km.TestFiles;
import com.km.flagprofilepicture.flags.Flag;
import com.km.flagprofilepicture.view.StickerViewPath;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FlagOnPhotoTest {

	@Test
	public void putsAFlagOverAPhotoSavesDeletesAndSharesIt() throws Exception {
		// Reference flag colour: the top-left pixel of the French large flag served for this run.
		int flag = BitmapFactory.decodeFile(new File(TestFiles.serveFlags("fr"), "fr-large.png").getPath()).getPixel(0, 0);
		// The photo is 200x100, and its colour is sampled at (50, 25), a quarter of the way across
		// and down.
		String photoPath = TestFiles.photo("me.jpg", 200, 100);
		int photo = BitmapFactory.decodeFile(photoPath).getPixel(50, 25);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.onGallery(null);
		Intent toGallery = shadowOf(main).getNextStartedActivity();
		Activity gallery = Robolectric.buildActivity(GalleryTabActivity.class, toGallery).setup().get();
		((GridView) gallery.findViewById(R.id.gridView_gallery)).performItemClick(null, 0, 0);
		assertEquals(photoPath, shadowOf(gallery).getResultIntent().getStringExtra("path"));
		// The gallery's result carries the picked path back to the main screen, which answers by
		// starting the country chooser read next.
		shadowOf(main).receiveResult(toGallery, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

		Intent toChooser = shadowOf(main).getNextStartedActivity();
		Activity chooser = Robolectric.buildActivity(CountryChooserActivity.class, toChooser).setup().get();
		EditText search = chooser.findViewById(R.id.editText_search);
		GridView countries = chooser.findViewById(R.id.gridView_countries);
		// A search with no match must show the no-results text.
		search.setText("zzz");
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.textnosearch).getVisibility());
		// "fra" must leave exactly one country, which is then picked and its result fed back.
		search.setText("fra");
		assertEquals(1, countries.getCount());
		countries.performItemClick(null, 0, 0);
		shadowOf(main).receiveResult(toChooser, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

		// Given the photo and the country, the main screen starts FlagActivity.
		Intent toFlag = shadowOf(main).getNextStartedActivity();
		FlagActivity flagScreen = Robolectric.buildActivity(FlagActivity.class, toFlag).setup().get();
		// Idles so the photo and flag have loaded before the view is drawn.
		TestFiles.idle();
		StickerViewPath view = flagScreen.findViewById(R.id.flagview);
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// The 200x100 photo is fitted by the smaller ratio and centred, so photo point (50, 25)
		// lands at the centre minus (50, 25) times scale; for a 400x400 view the scale is 2 and
		// the point is (100, 150).
		float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
		// At the screen's starting opacity the flag is expected at alpha 100 over the photo.
		assertBlend(photo, flag, 100, shot.getPixel((int) (view.getWidth() / 2 - 50 * scale), (int) (view.getHeight() / 2 - 25 * scale)));

		((SeekBar) flagScreen.findViewById(R.id.seekBarOpacity)).setProgress(200);
		// After opacity 200 is set, saving must write the picture at the photo's own 200x100 size
		// with the flag blended at alpha 200.
		flagScreen.findViewById(R.id.textView_save).performClick();
		TestFiles.idle();
		// The save starts ImageDisplayScreen with the file's path in the "imgPath" extra.
		Intent shown = shadowOf(flagScreen).getNextStartedActivity();
		File saved = new File(shown.getStringExtra("imgPath"));
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(200, picture.getWidth());
		assertEquals(100, picture.getHeight());
		assertBlend(photo, flag, 200, picture.getPixel(50, 25));

		ImageDisplayScreen display = Robolectric.buildActivity(ImageDisplayScreen.class, shown).setup().get();
		display.onShare(null);
		Intent share = shadowOf(display).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
		display.onDelete(null);
		// Delete only asks first; the file must still exist until the dialog's positive button is
		// pressed.
		assertTrue(saved.exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestFiles.idle();
		assertFalse(saved.exists());

		// A flag the host lacks: the network toast, and the screen closes.
		flagScreen.findViewById(R.id.textView_changeflag).performClick();
		// Only "fr" was served, so a "de" flag cannot be fetched.
		Flag lacking = new Flag();
		lacking.code = "de";
		lacking.suffix = "large";
		lacking.format = "png";
		// Returning it as the "frame" result of the change-flag screen starts the failing load.
		shadowOf(flagScreen).receiveResult(shadowOf(flagScreen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("frame", lacking));
		TestFiles.idle();
		assertEquals(flagScreen.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
		assertTrue(flagScreen.isFinishing());

		// Leaving while the picture or the flag loads takes the loading dialog away.
		ActivityController<FlagActivity> leaving = Robolectric.buildActivity(FlagActivity.class,
				new Intent(toFlag).putExtra("frame", lacking)).setup();
		// Only the main looper is idled, so the load is still pending and its dialog still shows.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		leaving.destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Drains the remaining work once the screen is gone.
		TestFiles.idle();
	}

	/** Each colour channel of actual is photo with flag over it at alpha (JPEG: roughly). */
	private static void assertBlend(int photo, int flag, int alpha, int actual) {
		// Checks blue, green and red (shifts 0, 8, 16) but not alpha; expected is
		// photo*(255-alpha)/255 + flag*alpha/255, so photo 0, flag 255 and alpha 100 give 100,
		// within 12.
		for (int shift = 0; shift <= 16; shift += 8)
			assertEquals(((photo >> shift & 255) * (255 - alpha) + (flag >> shift & 255) * alpha) / 255f,
					actual >> shift & 255, 12);
	}
}

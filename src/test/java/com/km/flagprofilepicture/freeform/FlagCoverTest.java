/*
 * Exercises the freeform collage, StickerActivityFreeCollage and its StickerViewFreeCollage,
 * through the flag-cover flow and its tools. The fields collage and view are set by open and read
 * by every helper, so each test opens a screen first; openWithCover does this with a flat 815x351
 * cover stored through PreferenceUtil. Results of child screens go back through feed, touches
 * through touch and stroke, and pixels are read from shot or from the file that save finds.
 * Colours are compared channel by channel within 12.
 */
package com.km.flagprofilepicture.freeform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.km.TestFiles;
import com.km.cutpaste.util.PreferenceUtil;
import com.km.flagprofilepicture.CountryChooserActivity;
import com.km.flagprofilepicture.MainActivity;
import com.km.flagprofilepicture.R;
import com.km.flagprofilepicture.crop.CropImage;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtLibActivity;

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
public class FlagCoverTest {
	/**
	 * Flat colour of the cover written by openWithCover, so saved pixels can be told apart from
	 * strokes and empty areas.
	 */
	private static final int COVER = 0xFF2E7D32;
	private StickerActivityFreeCollage collage;
	private StickerViewFreeCollage view;

	@Test
	public void theCroppedFlagBecomesTheCoverOfTheCollage() throws Exception {
		// Reference flag colour: the top-left pixel of the served French large flag.
		int flag = BitmapFactory.decodeFile(new File(TestFiles.serveFlags("fr"), "fr-large.png").getPath()).getPixel(0, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.flagCover(null);
		Activity chooser = Robolectric.buildActivity(CountryChooserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) chooser.findViewById(R.id.editText_search)).setText("fra");
		((GridView) chooser.findViewById(R.id.gridView_countries)).performItemClick(null, 0, 0);
		// Picking the country starts the crop screen; its saved result goes back to the chooser,
		// which must record an existing cropped file.
		Intent toCrop = shadowOf(chooser).getNextStartedActivity();
		Activity crop = Robolectric.buildActivity(CropImage.class, toCrop).setup().get();
		TestFiles.idle();
		crop.findViewById(R.id.save).performClick();
		TestFiles.idle();
		shadowOf(chooser).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertTrue(new File(PreferenceUtil.getImagePath(chooser)).exists());

		// The chooser then starts the collage, which is opened with that intent.
		open(shadowOf(chooser).getNextStartedActivity());
		Bitmap shot = shot();
		assertColor(flag, shot.getPixel(5, 5));
		// The cover spans the view's width at 815:351, so its height is width*351/815; a 815-wide
		// view gives 351, and a point 5 pixels below it must be transparent.
		assertColor(flag, shot.getPixel(view.getWidth() - 5, view.getWidth() * 351 / 815 - 5));
		assertEquals(Color.TRANSPARENT, shot.getPixel(5, view.getWidth() * 351 / 815 + 5));
		click(R.id.imageViewSave);
		assertEquals(collage.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toolsAddPhotosStickersTextAndStrokesAndSaveTheCover() throws Exception {
		openWithCover();
		click(R.id.imageViewOpenImage);
		// The photo comes back as a gallery result and is checked 50 left and 25 above the middle
		// of the cover area.
		feed(new Intent().putExtra("path", TestFiles.photo("me.jpg", 200, 100)));
		TestFiles.idle();
		assertColor(Color.RED, shot().getPixel(view.getWidth() / 2 - 50, view.getWidth() * 351 / 815 / 2 - 25));

		click(R.id.imageViewSticker);
		// peek leaves the intent queued, so feed can later take it as the request being answered.
		Intent toStickers = shadowOf(collage).peekNextStartedActivity();
		Activity stickers = Robolectric.buildActivity(StickerCategoryActivity.class, toStickers).setup().get();
		((GridView) stickers.findViewById(R.id.gridViewStickers)).performItemClick(null, 0, 0);
		stickers.findViewById(R.id.imageViewStickerDone).performClick();
		feed(shadowOf(stickers).getResultIntent());

		click(R.id.imageViewAddText);
		TextArtLibActivity text = Robolectric.buildActivity(TextArtLibActivity.class, shadowOf(collage).peekNextStartedActivity()).setup().get();
		((EditText) text.findViewById(R.id.editTextArt)).setText("Vive");
		text.onClickDone(null);
		feed(shadowOf(text).getResultIntent());
		// Photo, sticker and text make three images, with the text last.
		assertEquals(3, view.getImages().size());
		Object textSticker = view.getImages().get(2);

		click(R.id.imageViewDrawFreehand);
		swatch(Color.MAGENTA).performClick();
		// The stroke runs near the bottom of the view, below the cover.
		int y = view.getHeight() - 40;
		stroke(20, y, 300, y);
		assertColor(Color.MAGENTA, shot().getPixel(160, y));
		click(R.id.imageViewUndoClick);
		assertEquals(Color.TRANSPARENT, shot().getPixel(160, y));
		click(R.id.imageViewRedoClick);
		assertColor(Color.MAGENTA, shot().getPixel(160, y));

		click(R.id.imageViewTexture);
		assertEquals(View.VISIBLE, collage.findViewById(R.id.teture_option).getVisibility());
		click(R.id.imageViewTextureDone);
		// The texture panel is checked only after 2 s of main-looper time, by which point it must
		// be hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, collage.findViewById(R.id.teture_option).getVisibility());

		// Holding past the long-press timeout on the middle opens a dialog; its yes button must
		// remove the text sticker.
		touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
		assertEquals(2, view.getImages().size());
		assertFalse(view.getImages().contains(textSticker));

		Bitmap saved = save();
		// The file is 851x315 although the cover image is 815x351.
		assertEquals(851, saved.getWidth());
		assertEquals(315, saved.getHeight());
	}

	@Test
	public void theSavedCoverIsTrimmedToWhatIsDrawn() throws Exception {
		openWithCover();
		click(R.id.imageViewDrawFreehand);
		swatch(Color.MAGENTA).performClick();
		int flagHeight = view.getWidth() * 351 / 815;
		// A stroke across the middle of the cover, inside the flag area.
		stroke(100, flagHeight / 2, 200, flagHeight / 2);
		Bitmap saved = save();
		// The corners of the saved file keep the cover colour, and its middle (425, 157) holds the
		// stroke.
		assertColor(COVER, saved.getPixel(2, 2));
		assertColor(COVER, saved.getPixel(848, 312));
		assertColor(Color.MAGENTA, saved.getPixel(425, 157));

		// a stroke down the left, below the flag: the picture reaches down to its end, empty beside it
		click(R.id.imageViewDrawFreehand);
		swatch(Color.MAGENTA).performClick();
		// The stroke runs from just below the cover down to near the bottom of the view.
		stroke(10, flagHeight + 10, 10, view.getHeight() - 40);
		saved = save();
		assertColor(COVER, saved.getPixel(848, 2));
		assertColor(Color.MAGENTA, saved.getPixel(27, 305));
		// The empty area beside that stroke comes out black in the file.
		assertColor(Color.BLACK, saved.getPixel(848, 312));
	}

	@Test
	public void undoAndRedoWalkBackAndForthThroughTheStrokes() throws Exception {
		openWithCover();
		click(R.id.imageViewDrawFreehand);
		swatch(Color.MAGENTA).performClick();
		int a = view.getHeight() - 120, b = view.getHeight() - 80, c = view.getHeight() - 40;
		stroke(20, a, 300, a);
		stroke(20, b, 300, b);
		// Three undos against two strokes: the extra undo must leave the view as it is.
		for (int i = 0; i < 3; i++)
			click(R.id.imageViewUndoClick);
		assertEquals(Color.TRANSPARENT, shot().getPixel(160, a));
		assertEquals(Color.TRANSPARENT, shot().getPixel(160, b));
		// With every stroke undone, saving gives the same toast as an untouched collage.
		click(R.id.imageViewSave);
		assertEquals(collage.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());

		// One redo brings back only the first stroke.
		click(R.id.imageViewRedoClick);
		assertColor(Color.MAGENTA, shot().getPixel(160, a));
		assertEquals(Color.TRANSPARENT, shot().getPixel(160, b));
		// a new stroke drops what was undone
		stroke(20, c, 300, c);
		// After the new stroke, redo must restore nothing.
		click(R.id.imageViewRedoClick);
		assertEquals(Color.TRANSPARENT, shot().getPixel(160, b));
		assertColor(Color.MAGENTA, shot().getPixel(160, c));
	}

	/**
	 * Writes a flat cover into the app's files, stores its path where the collage looks for the
	 * cover, then opens with an empty intent.
	 */
	private void openWithCover() throws Exception {
		Bitmap cover = Bitmap.createBitmap(815, 351, Bitmap.Config.ARGB_8888);
		cover.eraseColor(COVER);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			cover.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PreferenceUtil.setImagePath(RuntimeEnvironment.getApplication(), file.getPath());
		open(new Intent());
	}

	private void open(Intent intent) {
		collage = Robolectric.buildActivity(StickerActivityFreeCollage.class, intent).setup().get();
		view = collage.findViewById(R.id.sticker);
	}

	private void click(int id) {
		collage.findViewById(id).performClick();
	}

	/** Hands data back to the collage as the result of the screen it started last. */
	private void feed(Intent data) {
		// Takes the queued start intent out of the shadow, so a screen whose intent was only
		// peeked is answered here.
		shadowOf(collage).receiveResult(shadowOf(collage).getNextStartedActivity(), Activity.RESULT_OK, data);
	}

	private View swatch(int color) {
		// The swatches sit two levels inside colorRelative's first child; the loop has no bound,
		// so a colour with no swatch runs past the last child and throws.
		ViewGroup swatches = (ViewGroup) ((ViewGroup) ((ViewGroup) collage.findViewById(R.id.colorRelative)).getChildAt(0)).getChildAt(0);
		for (int i = 0; ; i++)
			if (((ColorDrawable) swatches.getChildAt(i).getBackground()).getColor() == color)
				return swatches.getChildAt(i);
	}

	/**
	 * A stroke is three events: down at the start, one move at the midpoint, up at the end.
	 */
	private void stroke(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	private void touch(int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private Bitmap shot() {
		// Draws the view into a bitmap of its own size so its pixels can be read.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	/** Saves the collage and returns the picture written into the gallery folder. */
	private Bitmap save() throws Exception {
		// Removes earlier files starting with "flags" so exactly one is found after this save.
		for (File old : collage.getSaveDirectory().listFiles((d, name) -> name.startsWith("flags")))
			old.delete();
		click(R.id.imageViewSave);
		TestFiles.idle();
		File[] saved = collage.getSaveDirectory().listFiles((d, name) -> name.startsWith("flags"));
		assertEquals(1, saved.length);
		return BitmapFactory.decodeFile(saved[0].getPath());
	}

	private static void assertColor(int expected, int actual) {
		// Shifts without sign over all four channels, alpha included, each within 12.
		for (int shift = 0; shift <= 24; shift += 8)
			assertEquals(expected >>> shift & 255, actual >>> shift & 255, 12);
	}
}

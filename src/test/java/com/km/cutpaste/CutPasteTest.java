/*
 * Robolectric tests of the cut-and-paste flow that drive the activities through intents: each
 * started intent is taken with next and built by hand into the following activity, and results are
 * fed back with receiveResult. helpLoopsAndCutsSavePartsOfThePhoto checks the animated help and
 * lasso cuts in free-form and circle shape; pastesCutsOnAFlagAndListsThem pastes saved cuts on a
 * flag, removes one, saves, and lists them in the creations gallery; cutMaskAndTrim calls
 * CutActivity.cut directly. Pixels are compared with assertColor, which allows for JPEG and
 * filtering error.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.km.TestFiles;
import com.km.cutpaste.util.AppPaths;
import com.km.cutpaste.util.CutActivity;
import com.km.cutpaste.util.CutMainActivity;
import com.km.cutpaste.util.CutMainActivity.CutShape;
import com.km.cutpaste.util.EditGalleryActivity;
import com.km.cutpaste.util.ImageEntry;
import com.km.cutpaste.util.SettingScreen;
import com.km.cutpaste.util.StartScreen;
import com.km.cutpaste.util.StickerActivity;
import com.km.cutpaste.util.StickerView;
import com.km.flagprofilepicture.ImageDisplayScreen;
import com.km.flagprofilepicture.R;
import com.km.flagprofilepicture.flags.Flag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CutPasteTest {

	@Test
	public void helpLoopsAndCutsSavePartsOfThePhoto() throws Exception {
		// shape is static and so shared between tests; it is set here and put back at 905 after
		// the circle cut.
		CutMainActivity.shape = CutShape.FREE_FORM;
		ActivityController<CutMainActivity> controller = Robolectric.buildActivity(CutMainActivity.class).setup();
		CutMainActivity main = controller.get();
		View helpLayout = main.findViewById(R.id.layoutAnimation);
		ImageView finalImage = main.findViewById(R.id.imageViewFinal);
		// advance moves the main looper's clock: by 1.9 s the help layout is hidden and the final
		// image is 160 px wide, a second later 240 px, and after another second the help layout
		// shows again.
		advance(1900); // the lasso closes; the cut-out shows, then it on a flag, then all again
		assertEquals(View.GONE, helpLayout.getVisibility());
		assertEquals(160, finalImage.getDrawable().getIntrinsicWidth());
		advance(1000);
		assertEquals(240, finalImage.getDrawable().getIntrinsicWidth());
		advance(1000);
		assertEquals(View.VISIBLE, helpLayout.getVisibility());
		// While paused the loop stays still: five seconds later the help layout is still visible.
		controller.pause();
		advance(5000);
		assertEquals(View.VISIBLE, helpLayout.getVisibility());
		controller.resume();

		main.onPaste(null);
		assertEquals(StartScreen.class.getName(), next(main).getComponent().getClassName());

		// A diamond round the middle of the red quarter; then, as a circle, a 160x80 box round the centre.
		String photo = TestFiles.photo("cut.jpg", 200, 200);
		// The photo's quarters are each 100x100, red at top left. The diamond's box is 10..90 on
		// both axes, so the cut is 80 wide; cut pixel (8,8) is photo (18,18), outside the diamond,
		// and (40,40) is photo (50,50), its red centre.
		Bitmap cut = cut(main, photo, new float[] { 50, 10, 90, 50, 50, 90, 10, 50 });
		assertEquals(80, cut.getWidth(), 2);
		assertEquals(0, Color.alpha(cut.getPixel(8, 8)));
		assertColor(Color.RED, cut.getPixel(40, 40));

		main.onClickSetting(null);
		SettingScreen settings = Robolectric.buildActivity(SettingScreen.class, next(main)).setup().get();
		RadioGroup shapes = settings.findViewById(R.id.radioGroupShape);
		// The third radio button selects CIRCLE, as the next line checks.
		shapes.getChildAt(2).performClick();
		assertEquals(CutShape.CIRCLE, CutMainActivity.shape);
		// The 160x80 box centred on (100,100) gives a circle of the shorter side, radius 40, so an
		// 80x80 cut. Cut pixel (5,5) is photo (65,65), about 49 from the centre and outside;
		// (60,20) is photo (120,80), inside and in the green top-right quarter.
		cut = cut(main, photo, new float[] { 20, 60, 180, 60, 180, 140, 20, 140 });
		CutMainActivity.shape = CutShape.FREE_FORM;
		assertEquals(80, cut.getWidth(), 2);
		assertEquals(80, cut.getHeight(), 2);
		assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
		assertColor(Color.GREEN, cut.getPixel(60, 20));
	}

	/** Cut → gallery → CutActivity; a lasso through the photo points (x, y, ...); Done; the new PNG. */
	private Bitmap cut(CutMainActivity main, String photo, float[] lasso) throws Exception {
		// Null when the cut folder does not exist yet, which 929 allows for.
		File[] before = new File(AppPaths.directory).listFiles();
		main.onCut(null);
		// Feeds CutMainActivity the result a gallery pick returns: the photo path under "path".
		shadowOf(main).receiveResult(next(main), Activity.RESULT_OK, new Intent().putExtra("path", photo));
		CutActivity cutScreen = Robolectric.buildActivity(CutActivity.class, next(main)).setup().get();
		StickerView view = cutScreen.findViewById(R.id.sticker);
		// Maps photo points to view points for a 200x200 photo fitted and centred: in a 480x800
		// view, scale is 2.4, left 0 and top 160.
		float scale = Math.min(view.getWidth(), view.getHeight()) / 200f;
		float left = (view.getWidth() - 200 * scale) / 2, top = (view.getHeight() - 200 * scale) / 2;
		// Runs one step past the last point: i 0 sends DOWN, the middle steps MOVE, and i equal to
		// the length sends UP at point 0 again, closing the lasso.
		for (int i = 0; i <= lasso.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == lasso.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int j = i % lasso.length;
			touch(view, action, left + lasso[j] * scale, top + lasso[j + 1] * scale);
		}
		cutScreen.onDone(null);
		assertTrue(cutScreen.isFinishing());
		File[] after = new File(AppPaths.directory).listFiles();
		// Exactly one new file must appear.
		assertEquals(before == null ? 1 : before.length + 1, after.length);
		// Takes whichever of the first and last listed files was modified later as the new cut.
		File newest = after[0].lastModified() >= after[after.length - 1].lastModified() ? after[0] : after[after.length - 1];
		assertTrue(newest.getName().matches("image_\\d+\\.png"));
		return BitmapFactory.decodeFile(newest.getPath());
	}

	@Test
	public void pastesCutsOnAFlagAndListsThem() throws Exception {
		// Serves a single one-colour 120x80 fr-large.png through FlagImageHost.
		File flags = TestFiles.serveFlags("fr");
		CutMainActivity main = Robolectric.buildActivity(CutMainActivity.class).setup().get();
		// The two cuts get fixed dates 1600000000000 and 1700000000000 ms so their order in lists
		// is known.
		String older = savedCut(1600000000000L, Color.GREEN), newer = savedCut(1700000000000L, Color.BLUE);

		main.onPaste(null);
		Flag france = new Flag();
		france.code = "fr";
		france.suffix = "large";
		france.format = "png";
		// code, suffix and format match the served file name fr-large.png.
		shadowOf(main).receiveResult(next(main), Activity.RESULT_OK, new Intent().putExtra("frame", france));
		Intent pasteIntent = next(main);
		assertEquals(StickerActivity.class.getName(), pasteIntent.getComponent().getClassName());
		StickerActivity paste = Robolectric.buildActivity(StickerActivity.class, pasteIntent).setup().get();
		// Waits for background loading of the flag before reading pixels.
		TestFiles.idle();
		StickerView view = paste.findViewById(R.id.sticker);
		int flagColor = BitmapFactory.decodeFile(new File(flags, "fr-large.png").getPath()).getPixel(0, 0);
		assertColor(flagColor, pixel(view, 5, view.getHeight() / 2));

		ViewGroup strip = paste.findViewById(R.id.containerCutImages);
		// Both saved cuts are listed newest first, each tagged with its path.
		assertEquals(2, strip.getChildCount());
		assertEquals(newer, strip.getChildAt(0).getTag());
		assertEquals(older, strip.getChildAt(1).getTag());
		// Adds the blue cut, which shows at the view's centre.
		strip.getChildAt(0).performClick();
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		assertColor(Color.BLUE, pixel(view, (int) cx, (int) cy));

		// Down, a wait past the long-press timeout, then up makes a long press on the sticker,
		// which opens the options dialog; item 0 removes it.
		touch(view, MotionEvent.ACTION_DOWN, cx, cy);
		advance(ViewConfiguration.getLongPressTimeout() + 50);
		touch(view, MotionEvent.ACTION_UP, cx, cy);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertFalse(view.hasStickers());
		// With no sticker left, saving only shows a toast.
		paste.findViewById(R.id.imageButtonIcSave).performClick();
		assertEquals(paste.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());
		// Adds the green cut and picks texture 1, the wood one checked at 982.
		strip.getChildAt(1).performClick();
		paste.onTextureChoose(null);
		((ViewGroup) paste.findViewById(R.id.textureLayout)).getChildAt(1).performClick();
		paste.findViewById(R.id.imageButtonIcSave).performClick();
		TestFiles.idle();
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.listFiles((dir, name) -> name.endsWith(".jpg"));
		// The save wrote exactly one JPEG into Pictures.
		assertEquals(1, saved.length);
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertColor(Color.GREEN, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2));
		// The flag is fitted across the width; the texture fills the bands above and below it.
		int wood = BitmapFactory.decodeResource(paste.getResources(), R.drawable.texture_wood).getPixel(0, 0);
		assertColor(wood, jpeg.getPixel(jpeg.getWidth() / 2, 2));
		assertColor(flagColor, jpeg.getPixel(5, jpeg.getHeight() / 2));

		// A save that can't write the picture says so.
		TestFiles.blockPictures();
		paste.findViewById(R.id.imageButtonIcSave).performClick();
		TestFiles.idle();
		assertEquals(paste.getString(R.string.check_disk_space), ShadowToast.getTextOfLatestToast());

		// Both buttons open EditGalleryActivity; each pass checks the same listing and tap.
		for (int button = 0; button < 2; button++) {
			if (button == 0)
				main.onAdvanced(null);
			else
				main.onViewCreations(null);
			EditGalleryActivity creations = Robolectric.buildActivity(EditGalleryActivity.class, next(main)).setup().get();
			GridView grid = creations.findViewById(R.id.gridView);
			assertEquals(2, grid.getAdapter().getCount());
			ImageEntry first = (ImageEntry) grid.getAdapter().getItem(0);
			assertEquals(newer, first.getPath());
			// The name is the file's date in the default locale and time zone.
			assertEquals(new SimpleDateFormat("MMM dd hh:mm aaa").format(new Date(1700000000000L)), first.getName());
			grid.performItemClick(null, 0, 0);
			Intent display = next(creations);
			assertEquals(ImageDisplayScreen.class.getName(), display.getComponent().getClassName());
			assertEquals(newer, display.getStringExtra("imgPath"));
		}
	}

	/** A 40x40 cut of one colour, saved and dated at millis. */
	private static String savedCut(long millis, int color) throws Exception {
		File file = new File(AppPaths.directory, AppPaths.prefix + millis + ".png");
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A fixed date keeps sorting independent of when the file was written.
		file.setLastModified(millis);
		return file.getAbsolutePath();
	}

	@Test
	public void cutMaskAndTrim() {
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// A lasso past the photo's edge is trimmed to the photo; one wholly outside cuts nothing.
		Bitmap cut = CutActivity.cut(photo, box(60, 20, 140, 60), CutShape.FREE_FORM);
		assertEquals(40, cut.getWidth());
		assertEquals(40, cut.getHeight());
		assertColor(Color.RED, cut.getPixel(39, 0));
		// A box wholly right of the photo leaves nothing, so cut returns null.
		assertNull(CutActivity.cut(photo, box(120, 0, 180, 50), CutShape.FREE_FORM));
		// Heart and star fit the square of the box's shorter side, centred: transparent in the corners.
		for (CutShape shape : new CutShape[] { CutShape.HEART, CutShape.STAR }) {
			// The box is 100x40, so each shape fits in a 40 square, at least 36 tall; its
			// bottom-left corner stays transparent and its centre red.
			cut = CutActivity.cut(photo, box(0, 30, 100, 70), shape);
			assertTrue(cut.getWidth() <= 40 && cut.getHeight() <= 40 && cut.getHeight() > 35);
			assertEquals(0, Color.alpha(cut.getPixel(0, cut.getHeight() - 1)));
			assertColor(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
		}
	}

	private static Path box(float l, float t, float r, float b) {
		Path path = new Path();
		path.addRect(l, t, r, b, Path.Direction.CW);
		return path;
	}

	private static Intent next(Activity activity) {
		// Pops the next started intent, so each call consumes one.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void advance(int millis) {
		// Runs every main-looper task due within millis of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void touch(View view, int action, float x, float y) {
		// Down and event times are 0 and no meta keys are set; the long press timing comes from
		// advance, not from these times.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static int pixel(View view, int x, int y) {
		// Draws the whole view into a new bitmap, so pixels are read as the view renders them.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	private static void assertColor(int expected, int actual) {
		// Demands full opacity and each channel within 40 of expected, which absorbs JPEG and
		// scaling error.
		assertEquals(255, Color.alpha(actual));
		assertEquals(Color.red(expected), Color.red(actual), 40);
		assertEquals(Color.green(expected), Color.green(actual), 40);
		assertEquals(Color.blue(expected), Color.blue(actual), 40);
	}
}

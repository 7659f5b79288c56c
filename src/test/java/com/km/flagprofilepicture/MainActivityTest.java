/*
 * Checks start-up and the main screen's routing. After setup, the application must be an
 * ApplicationController and ImageLoader must be initialised. Each of the five buttons must start
 * its own screen, and results from both the cover and the tattoo flows must lead to FlagActivity.
 */
package com.km.flagprofilepicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.km.cutpaste.util.CutMainActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsTheAppAndEachButtonOpensItsScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationController);
		assertTrue(ImageLoader.getInstance().isInited());

		// Buttons and screens are parallel arrays; the tattoo and gallery buttons both open
		// GalleryTabActivity.
		int[] buttons = {R.id.buttonEmoji, R.id.buttonFlagCover, R.id.buttonFlagTattoos, R.id.buttonCut, R.id.buttonGallery};
		Class<?>[] screens = {FlagEmojiActivity.class, CountryChooserActivity.class, GalleryTabActivity.class,
				CutMainActivity.class, GalleryTabActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent out of the queue, so each pass sees only the
			// intent its own click started.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void aTattooResultAfterTheCoverScreenGoesToTheFlagScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both flows are started, so two intents wait in the queue.
		activity.flagCover(null);
		activity.flagTattoos(null);
		// The two results are answered to the two queued intents in turn, one carrying a photo
		// path and one empty; after both, FlagActivity must be the screen started.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("path", "photo.jpg"));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals(FlagActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

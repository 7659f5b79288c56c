package com.km;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.km.flagprofilepicture.MainActivity;

import imagehost.FlagImageHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (run by the README's start command, not by the
 * test suite): the image host stand-in serves the folder named by -Dflags, ApplicationController
 * is created from the manifest, MainActivity is launched and a picture of its window is written
 * to the PNG named by -Dscreenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		FlagImageHost host = new FlagImageHost(new File(System.getProperty("flags", "flags")));
		host.start();
		host.useAsProxy();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File out = new File(System.getProperty("screenshot", "target/main-screen.png")).getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Main screen: " + out);
	}
}

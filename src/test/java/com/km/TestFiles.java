package com.km;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import imagehost.FlagImageHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

/** Test data: flag images on the image host stand-in, photos in Pictures, and waiting for background work. */
public class TestFiles {

	private static File flagFolder;
	private static FlagImageHost host;

	/** Serves exactly these flags (code-large.png, 120x80, a colour each) through the image host stand-in. */
	public static File serveFlags(String... codes) throws IOException {
		if (host == null) {
			flagFolder = Files.createTempDirectory("flags").toFile();
			host = new FlagImageHost(flagFolder);
			host.start();
		}
		host.useAsProxy();
		for (File old : flagFolder.listFiles()) {
			old.delete();
		}
		for (String code : codes) {
			Bitmap flag = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
			flag.eraseColor(Color.HSVToColor(new float[] {Math.abs(code.hashCode()) % 360, 1, 1}));
			write(flag, Bitmap.CompressFormat.PNG, new File(flagFolder, code + "-large.png"));
		}
		return flagFolder;
	}

	/** Writes a photo of four coloured quarters (red, green / blue, yellow) into Pictures and returns its path. */
	public static String photo(String name, int width, int height) throws IOException {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		Paint paint = new Paint();
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
		for (int i = 0; i < 4; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i % 2 * width / 2f, i / 2 * height / 2f, (i % 2 + 1) * width / 2f, (i / 2 + 1) * height / 2f, paint);
		}
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		file.getParentFile().mkdirs();
		write(photo, Bitmap.CompressFormat.JPEG, file);
		return file.getPath();
	}

	/** Makes Pictures a folder that takes no new file, even for root (a link to /proc): storage that can't be written. */
	public static void blockPictures() throws IOException {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.renameTo(new File(pictures.getPath() + ".old"));
		Files.createSymbolicLink(pictures.toPath(), new File("/proc").toPath());
	}

	private static void write(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		}
	}

	/** Runs the main looper until it and the AsyncTask threads have stayed idle for half a second (10 s at most). */
	public static void idle() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		for (long end = System.currentTimeMillis() + 10000; quiet < 10 && System.currentTimeMillis() < end; ) {
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && tasks.getActiveCount() == 0;
			shadowOf(Looper.getMainLooper()).idle();
			quiet = idle ? quiet + 1 : 0;
			Thread.sleep(50);
		}
	}
}

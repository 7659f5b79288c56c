package com.km.flagprofilepicture.crop;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

/**
 * Background jobs and scaling for the crop screen.
 */
public class CropUtils {

    /**
     * Runs job on its own thread behind a progress dialog. The dialog goes when the job ends or
     * when the activity is destroyed.
     */
    public static void startBackgroundJob(final MonitoredActivity activity, String title,
            String message, final Runnable job, final Handler handler) {
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        final MonitoredActivity.LifeCycleListener listener = new MonitoredActivity.LifeCycleListener() {
            @Override
            public void onActivityDestroyed(MonitoredActivity a) {
                dialog.dismiss();
            }
        };
        final Runnable cleanup = new Runnable() {
            @Override
            public void run() {
                activity.removeLifeCycleListener(listener);
                dialog.dismiss();
            }
        };
        activity.addLifeCycleListener(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    handler.post(cleanup);
                }
            }
        }).start();
    }

    /**
     * Scales source to cover targetWidth x targetHeight (not enlarged unless scaleUp) and returns
     * its centre, exactly that size. scaler is set to the mapping used.
     */
    public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth,
            int targetHeight, boolean scaleUp) {
        float scale = Math.max((float) targetWidth / source.getWidth(),
                (float) targetHeight / source.getHeight());
        if (!scaleUp) {
            scale = Math.min(scale, 1F);
        }
        scaler.setScale(scale, scale);
        scaler.postTranslate((targetWidth - source.getWidth() * scale) / 2,
                (targetHeight - source.getHeight() * scale) / 2);
        Bitmap b = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawBitmap(source, scaler, new Paint(Paint.FILTER_BITMAP_FLAG));
        return b;
    }
}

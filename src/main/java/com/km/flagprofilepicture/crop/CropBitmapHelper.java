package com.km.flagprofilepicture.crop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Region;

/**
 * Cuts a cropped picture to one of CropImage's shapes.
 */
public class CropBitmapHelper {

    private final Bitmap bitmap;

    /** bitmap must be mutable for shapes 2 to 5. */
    public CropBitmapHelper(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
    }

    /**
     * Clears, in place, what lies outside the shape fitted to the bitmap: 2 circle, 3 triangle,
     * 4 star, 5 heart. 0 (none) and 1 (square) keep the whole bitmap.
     */
    public void apply(int shape) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float cx = w / 2;
        float cy = h / 2;
        float r = Math.min(w, h) / 2;
        Path path = new Path();
        switch (shape) {
            case 2:
                path.addCircle(cx, cy, r, Path.Direction.CW);
                break;
            case 3:
                path.moveTo(cx, 0);
                path.lineTo(w, h);
                path.lineTo(0, h);
                break;
            case 4:
                path.moveTo(cx, cy - r);
                for (int i = 1; i < 10; i++) {
                    double a = Math.PI * i / 5 - Math.PI / 2;
                    float radius = i % 2 == 0 ? r : r * 0.4F;
                    path.lineTo(cx + radius * (float) Math.cos(a), cy + radius * (float) Math.sin(a));
                }
                break;
            case 5:
                path.moveTo(cx, h * 0.25F);
                path.cubicTo(cx, 0, 0, 0, 0, h * 0.35F);
                path.cubicTo(0, h * 0.65F, cx, h * 0.8F, cx, h);
                path.cubicTo(cx, h * 0.8F, w, h * 0.65F, w, h * 0.35F);
                path.cubicTo(w, 0, cx, 0, cx, h * 0.25F);
                break;
            default:
                return;
        }
        path.close();
        Canvas canvas = new Canvas(bitmap);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }
}

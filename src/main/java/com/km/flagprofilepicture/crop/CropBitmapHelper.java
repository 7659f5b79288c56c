package com.km.flagprofilepicture.crop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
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
        Path path = shapePath(shape, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        if (path == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /**
     * Shape 2 to 5 fitted to bounds (circle and star in the square of the shorter side, centred);
     * null for 0 and 1, which cut nothing.
     */
    public static Path shapePath(int shape, RectF bounds) {
        float l = bounds.left;
        float t = bounds.top;
        float w = bounds.width();
        float h = bounds.height();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float r = Math.min(w, h) / 2;
        Path path = new Path();
        switch (shape) {
            case 2:
                path.addCircle(cx, cy, r, Path.Direction.CW);
                break;
            case 3:
                path.moveTo(cx, t);
                path.lineTo(l + w, t + h);
                path.lineTo(l, t + h);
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
                path.moveTo(cx, t + h * 0.25F);
                path.cubicTo(cx, t, l, t, l, t + h * 0.35F);
                path.cubicTo(l, t + h * 0.65F, cx, t + h * 0.8F, cx, t + h);
                path.cubicTo(cx, t + h * 0.8F, l + w, t + h * 0.65F, l + w, t + h * 0.35F);
                path.cubicTo(l + w, t, cx, t, cx, t + h * 0.25F);
                break;
            default:
                return null;
        }
        path.close();
        return path;
    }
}

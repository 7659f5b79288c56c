package com.km.flagprofilepicture.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * A crop box over the picture of a CropImageView: its outline (a circle for shape 2) and, while
 * it has the focus, the picture dimmed outside it.
 */
public class CropHighlightView {

    static final int NONE = 0;
    static final int LEFT = 1;
    static final int RIGHT = 2;
    static final int TOP = 4;
    static final int BOTTOM = 8;
    static final int MOVE = 16;
    /** How near an edge (view pixels) a finger takes it. */
    private static final float SLOP = 20F;
    /** The shortest side a resize leaves (view pixels). */
    private static final float MIN_SIDE = 25F;

    /** Picture pixels to view pixels; the view keeps it current. */
    final Matrix matrix = new Matrix();
    private final CropImageView view;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shape;
    private boolean keepAspect;
    private float aspect;
    private boolean focus;

    public CropHighlightView(CropImageView view) {
        this.view = view;
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3F);
        outline.setColor(0xFFFF8800);
    }

    /** cropRect in picture pixels; keepAspect keeps its width to height ratio on resizes. */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, int shape, boolean keepAspect) {
        matrix.set(m);
        this.imageRect.set(imageRect);
        this.cropRect.set(cropRect);
        this.shape = shape;
        this.keepAspect = keepAspect;
        aspect = cropRect.width() / cropRect.height();
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    /** The box in picture pixels. */
    public Rect getCropRect() {
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
    }

    private RectF screenRect() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return r;
    }

    void draw(Canvas canvas) {
        RectF r = screenRect();
        Path path = new Path();
        if (shape == 2) {
            path.addCircle(r.centerX(), r.centerY(), Math.min(r.width(), r.height()) / 2, Path.Direction.CW);
        } else {
            path.addRect(r, Path.Direction.CW);
        }
        if (focus) {
            canvas.save();
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawColor(0x99000000);
            canvas.restore();
        }
        canvas.drawPath(path, outline);
    }

    /** Which edges (LEFT|RIGHT|TOP|BOTTOM), MOVE inside, or NONE a finger at view point x, y takes. */
    int getHit(float x, float y) {
        RectF r = screenRect();
        boolean acrossY = y > r.top - SLOP && y < r.bottom + SLOP;
        boolean acrossX = x > r.left - SLOP && x < r.right + SLOP;
        int edge = NONE;
        if (acrossY && Math.abs(x - r.left) < SLOP) {
            edge |= LEFT;
        } else if (acrossY && Math.abs(x - r.right) < SLOP) {
            edge |= RIGHT;
        }
        if (acrossX && Math.abs(y - r.top) < SLOP) {
            edge |= TOP;
        } else if (acrossX && Math.abs(y - r.bottom) < SLOP) {
            edge |= BOTTOM;
        }
        return edge == NONE && r.contains(x, y) ? MOVE : edge;
    }

    /**
     * Moves the box, or grows it about its centre so the taken edges follow the finger (dx, dy in
     * view pixels). The box stays inside the picture and keeps its aspect when set.
     */
    void handleMotion(int edge, float dx, float dy) {
        float scale = matrix.mapRadius(1F);
        dx /= scale;
        dy /= scale;
        RectF r = new RectF(cropRect);
        if (edge == MOVE) {
            r.offset(dx, dy);
        } else {
            float gx = (edge & LEFT) != 0 ? -dx : (edge & RIGHT) != 0 ? dx : 0;
            float gy = (edge & TOP) != 0 ? -dy : (edge & BOTTOM) != 0 ? dy : 0;
            if (keepAspect) {
                if (gx != 0) {
                    gy = gx / aspect;
                } else {
                    gx = gy * aspect;
                }
            }
            r.inset(-gx, -gy);
            if ((gx < 0 || gy < 0) && Math.min(r.width(), r.height()) < MIN_SIDE / scale) {
                return;
            }
            float kx = Math.min(1F, imageRect.width() / r.width());
            float ky = Math.min(1F, imageRect.height() / r.height());
            if (keepAspect) {
                kx = ky = Math.min(kx, ky);
            }
            r.inset(r.width() * (1 - kx) / 2, r.height() * (1 - ky) / 2);
        }
        r.offset(Math.max(0, imageRect.left - r.left) - Math.max(0, r.right - imageRect.right),
                Math.max(0, imageRect.top - r.top) - Math.max(0, r.bottom - imageRect.bottom));
        cropRect.set(r);
        view.invalidate();
    }
}

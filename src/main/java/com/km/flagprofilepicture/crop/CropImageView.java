package com.km.flagprofilepicture.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture fitted into the view with its crop boxes over it. A finger moves a box inside
 * the picture, or resizes it at its edges.
 */
public class CropImageView extends ImageView {

    /** The crop boxes, drawn in this order. */
    public final List<CropHighlightView> highlightViews = new ArrayList<CropHighlightView>();

    private Bitmap bitmap;
    private CropHighlightView motionHighlight;
    private int motionEdge;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows bitmap; with fit it is fitted into the view, otherwise the matrix stays. */
    public void setBitmap(Bitmap bitmap, boolean fit) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (fit) {
            fit();
        }
    }

    /** View pixels per picture pixel. */
    public float getScale() {
        return getImageMatrix().mapRadius(1F);
    }

    /** Centres the picture across and/or down the view. */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix(getImageMatrix());
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(r);
        m.postTranslate(horizontal ? (getWidth() - r.width()) / 2 - r.left : 0,
                vertical ? (getHeight() - r.height()) / 2 - r.top : 0);
        setImageMatrix(m);
        for (CropHighlightView hv : highlightViews) {
            hv.matrix.set(m);
        }
    }

    public void add(CropHighlightView hv) {
        highlightViews.add(hv);
        invalidate();
    }

    private void fit() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        setImageMatrix(m);
        center(true, true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fit();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CropHighlightView hv : highlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (CropHighlightView hv : highlightViews) {
                    int edge = hv.getHit(x, y);
                    if (edge != CropHighlightView.NONE) {
                        motionHighlight = hv;
                        motionEdge = edge;
                        pickFace(hv);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlight != null) {
                    motionHighlight.handleMotion(motionEdge, x - lastX, y - lastY);
                }
                break;
            default:
                motionHighlight = null;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** With a box per face, the tapped one becomes the only box and the one to crop. */
    private void pickFace(CropHighlightView hv) {
        CropImage cropImage = (CropImage) getContext();
        if (cropImage.multiFace) {
            cropImage.multiFace = false;
            highlightViews.clear();
            highlightViews.add(hv);
            hv.setFocus(true);
            cropImage.highlight = hv;
            invalidate();
        }
    }
}

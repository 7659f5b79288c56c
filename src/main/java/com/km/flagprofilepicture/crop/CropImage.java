/*
 * Crops a region from a bitmap and returns it to the caller, optionally masking it to a circle,
 * triangle, star or heart. The bitmap comes from a drawable resource or from an image path loaded
 * through ImageLoader. onCreate reads the intent extras into the shape flags and size fields, then
 * calls prepareCropView. prepareCropView shows the bitmap and starts a background job that waits
 * for the UI-thread setup before running faceDetectTask. faceDetectTask adds one highlight per
 * detected face, or one centred default frame, and a lone highlight becomes the active crop frame.
 * The save button calls cropAndSave, which puts the bitmap inline in the result intent or has
 * saveBitmap write it to external storage on a background job.
 */
package com.km.flagprofilepicture.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.cutpaste.util.freecollage.util.IoUtil;
import com.km.flagprofilepicture.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropImage extends MonitoredActivity {

    /**
     * Desired crop aspect ratio. Each shape extra sets both to 1, and when either is 0 the
     * highlight is set up without a fixed aspect.
     */
    private int aspectX;
    private int aspectY;

    // Output image size
    private int outputX;
    /**
     * cropAndSave resizes the result only when outputX and outputY are both nonzero; otherwise the
     * crop keeps the selected rectangle's size.
     */
    private int outputY;

    /**
     * When an output size is given, true resizes through CropUtils.transform and false stretches
     * the source region directly.
     */
    private boolean scale;
    /**
     * Starts true but is replaced by the "scaleUpIfNeeded" extra, which defaults to false, once an
     * image path has loaded.
     */
    private boolean scaleUpIfNeeded = true;
    
    private ProgressDialog progressDialog;
    
    private int resId;
    
    private ContentResolver contentResolver;
    
    private ImageLoader imageLoader;

    private Bitmap sourceBitmap;
    /**
     * Active crop frame. It is assigned only when the view ends up with exactly one highlight, and
     * cropAndSave does nothing while it is null.
     */
    CropHighlightView highlight;
    private Uri outputUri = null;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private CropImageView cropImageView;
    /**
     * Set on the first save so that repeated taps on the save button cannot start a second crop.
     */
    boolean saving;
    private boolean isCircle = false;
    private boolean isStar = false;
    private boolean isSquare = false;
    private boolean isTriangle=false;
    private boolean isHeart=false;
    
    private CropBitmapSource bitmapSource;

    /**
     * Shape code sent back in the inline result: 1 square, 2 circle, 3 triangle, 4 star, 5 heart,
     * and 0 when no shape extra is given.
     */
    private int shape = 0;

    /**
     * Created with the activity on the UI thread; background work posts its view changes through
     * it.
     */
    private final Handler handler = new Handler();

    private boolean detectFaces = true;
    public boolean cropEnabled = false;
    /**
     * True when more than one face was found; set on the UI thread after detection.
     */
    boolean multiFace;
    
    private final CropEventHub.CropEventListener monitorListener = new CropEventHub.CropEventListener();
    
    private String imagePath;

    /**
     * Return the free space of the SD Card.
     *
     * @return free space in units of 400000 bytes, or -2 if it cannot be read
     */
    public static int getFreeSpaceMb() {
        String storageDirectory;
        int mbytesAvailable = -2;
        try {

            storageDirectory = Environment.getExternalStorageDirectory()
            .toString();

            StatFs stat = new StatFs(storageDirectory);
            float availableSize = (float) stat.getAvailableBlocks() *
            (float) stat.getBlockSize();

            int AVAILABLE_SPACE_RATIO = 400000;
            // For example, 2,000,000 available blocks of 4096 bytes give 8,192,000,000 bytes, and
            // dividing by 400000 returns 20480.
            mbytesAvailable = (int)(availableSize / AVAILABLE_SPACE_RATIO);
        } catch (Exception ex) {

        }

        return mbytesAvailable;
    }
    
    private Bitmap loadBitmap(int resId){
    	// The resource must be a bitmap drawable, or the cast fails.
    	return ((BitmapDrawable)getResources().getDrawable(resId)).getBitmap();
    }
    
    public static void checkStorage(Activity activity) {

        int freeSpace = getFreeSpaceMb();
        showStorageError(activity, freeSpace);
    }

    /**
     * A value of -1 picks a message from the storage state, any other value below 1 reports low
     * space, and 1 or more shows nothing.
     */
    public static void showStorageError(Activity activity, int freeSpace) {
        String message = null;

        if (freeSpace == -1) {
            // "checking" is the storage state reported while the card is still being prepared.
            if ("checking".equals(Environment.getExternalStorageState())) {
                message = activity.getString(R.string.preparing_card);
            } else {
                message = activity.getString(R.string.no_storage_card);
            }
        } else {
            if (freeSpace < 1) {
                message = activity.getString(R.string.not_enough_space);
            }
        }

        if (message != null) {
            Toast toast = Toast.makeText(activity, message, 5000);
            toast.show();
        }
    }
    
    /**
     * Always overwrites the same temp_img.jpg in the storage root. The result intent's action is
     * that file's URI. The bitmap is recycled and the activity finishes even when the write fails,
     * but then with no OK result.
     */
    private void saveBitmap(final Bitmap bmp){
    	String path = Environment.getExternalStorageDirectory()+"";
    	String dirName = path + File.separator + "temp_img.jpg";
        
        Uri fileUri = Uri.fromFile(new File(dirName));
        
        if (fileUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = contentResolver.openOutputStream(fileUri);
                if (outputStream != null) {
                    bmp.compress(compressFormat, 100, outputStream);
                }
                Bundle extras = new Bundle();
                // The result intent's action string carries the file URI, and its extras bundle is
                // empty.
                setResult(RESULT_OK, new Intent(fileUri.toString()).putExtras(extras));
            } catch (IOException ex) {
                Log.e("CropImage", "Cannot open file: " + fileUri, ex);
            } finally {
                IoUtil.closeQuietly(outputStream);
            }
        } else {
            Log.e("CropImage", "neni definovana adresa pro ulozeni");
        }

        // The bitmap is not used after compressing, and finish runs on both the success path and
        // the failure path.
        bmp.recycle();
        finish();
    }
    
    /**
     * Shows sourceBitmap at once, then on a background job asks bitmapSource for a full-size
     * bitmap, swaps it in on the UI thread and runs face detection.
     */
    private void prepareCropView() {
        // Skips setup when the activity is already closing, for example after a failed load.
        if (isFinishing()) {
            return;
        }
        
        cropImageView.setBitmap(sourceBitmap, true);

        CropUtils.startBackgroundJob(this, null, getString(R.string.please_wait),
                new Runnable() {
            @Override
            public void run() {
                // The latch holds the background thread until the posted UI work has swapped the
                // bitmap and centred it. This way faceDetectTask reads the final image matrix and
                // sourceBitmap.
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap b = (bitmapSource != null)
                   ? bitmapSource.fullSizeBitmap(-1, 1024 * 1024)
                   : sourceBitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (b != sourceBitmap && b != null) {
                            cropImageView.setBitmap(b, true);
                            // The old bitmap is recycled only after the view has been handed the
                            // new one, so the view is never left holding a recycled bitmap.
                            sourceBitmap.recycle();
                            sourceBitmap = b;
                        }

                        // A scale of exactly 1 means the view has not been zoomed, so the image is
                        // centred on both axes.
                        if (cropImageView.getScale() == 1F) {
                            cropImageView.center(true, true);
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupt while waiting is rethrown unchecked, and face detection does
                    // not run.
                    throw new RuntimeException(e);
                }
                // Runs on the background thread; faceDetectTask posts its own UI changes back
                // through handler.
                faceDetectTask.run();
            }}, handler);
    }
    
    /**
     * Copies the highlight's rectangle out of sourceBitmap and clears the pixels outside the
     * chosen shape. It then resizes if an output size was requested, and either returns the bitmap
     * inline or saves it.
     */
    private void cropAndSave() {
        if (saving) return;

        if (highlight == null) {
            return;
        }

        saving = true;

        // Output is only the selected bitmap
        final Rect r = highlight.getCropRect();
        final int widthTmp = r.width();
        final int heightTmp = r.height();
        // rectTmp starts at 0,0, so the shape paths below are in the cropped bitmap's own
        // coordinates.
        final Rect rectTmp =  new Rect(0, 0, widthTmp, heightTmp);
        Bitmap cropped = Bitmap.createBitmap(widthTmp, heightTmp,
                Bitmap.Config.ARGB_8888);
        
        Paint paint = new Paint();
        // smooths
        paint.setAntiAlias(true);
        paint.setDither(true);

        Canvas canvas = new Canvas(cropped);
        Rect dstRect = new Rect(0, 0, widthTmp, heightTmp);
        // The source rectangle r and the destination have the same size, so this is a one-to-one
        // copy of the selected pixels.
        canvas.drawBitmap(sourceBitmap, r, dstRect, paint);
        
        if(isCircle){
		        Canvas canvasLocal = new Canvas(cropped);
		        Path path = new Path();
		        // The radius is half the width; a 200 by 200 crop gets a circle centred at 100,100
		        // with radius 100, and a taller crop keeps only a width-sized circle.
		        path.addCircle((float)widthTmp / 2,(float) heightTmp / 2, (float)widthTmp / 2, Path.Direction.CW);
		        // Clipping to everything outside the path and then clearing with CLEAR mode makes
		        // those pixels fully transparent and leaves the inside untouched. Every shape uses
		        // this same pattern.
		        canvasLocal.clipPath(path, Region.Op.DIFFERENCE);
		        canvasLocal.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }
        
        else if(isStar){
        	    Path path = new Path();
		        int mWidth = Math.min(widthTmp, heightTmp);
		        double performer = 2 + Math.cos(Math.toRadians(72)) + Math.cos(Math.toRadians(72));
		    	double outerRadious = mWidth/Math.cos(Math.toRadians(18));
		    	double innerRadious = (outerRadious)/(performer);
		    	// The star is sized from the shorter side. For mWidth 100, performer is about
		    	// 2.618, innerRadious about 40.2 and x about 32.5. The path then runs from the top
		    	// centre to the bottom at centre±32.5, and to the arms at centre±50.6, 38.2 down,
		    	// forming a five-point star.
		    	double x = Math.tan(Math.toRadians(18)) * mWidth;
		    	    	
		        // Top vertex
		    	path.moveTo(widthTmp/2+rectTmp.left,rectTmp.top);
		   
		    	// Lower right vertex
		    	path.lineTo((int) (widthTmp/2+rectTmp.left+x),(int)(rectTmp.top + mWidth));
		   
		    	// Upper left vertex
		    	path.lineTo((int) (widthTmp/2+rectTmp.left-innerRadious*Math.cos(Math.toRadians(72)) - innerRadious*Math.sin(Math.toRadians(72))),(int)(rectTmp.top + innerRadious*Math.sin(Math.toRadians(72))));
		   
		    	// Upper right vertex
		    	path.lineTo((int)(widthTmp/2+rectTmp.left+innerRadious*Math.cos(Math.toRadians(72)) + innerRadious*Math.sin(Math.toRadians(72))),(int)(rectTmp.top + innerRadious*Math.sin(Math.toRadians(72))));
		   
		    	// Lower left vertex
		    	path.lineTo((int)(widthTmp/2+rectTmp.left-x),(int)(rectTmp.top + mWidth));
		   
		    	// Top vertex again
		    	path.lineTo(widthTmp/2+rectTmp.left,rectTmp.top);
		   
		    	// Close it up
		    	path.close();
        	
        	Canvas canvasLocal = new Canvas(cropped);
			canvasLocal.clipPath(path, Region.Op.DIFFERENCE);
			canvasLocal.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		}
		else if(isHeart){
			    Path path = new Path();
		        // The heart path is drawn in a 130 by 120 design box and scaled on each axis; for
		        // a 260 by 240 crop both factors are 2, so the path starts at 130,40.
		        float mWidth = ((float) widthTmp/130)*1;
		        float mHeight = ((float) heightTmp/120)*1;
		    	
		    	path.moveTo(rectTmp.left+65*mWidth,rectTmp.top+20*mHeight);
				path.cubicTo(rectTmp.left+65*mWidth,rectTmp.top+17*mHeight,rectTmp.left+60*mWidth,rectTmp.top+5*mHeight,rectTmp.left+45*mWidth,rectTmp.top+5*mHeight);
				path.cubicTo(rectTmp.left+0*mWidth,rectTmp.top+5*mHeight,rectTmp.left+0*mWidth,rectTmp.top+42.5f*mHeight,rectTmp.left+0*mWidth,rectTmp.top+42.5f*mHeight);
				path.cubicTo(rectTmp.left+0*mWidth,rectTmp.top+80*mHeight,rectTmp.left+20*mWidth,rectTmp.top+102*mHeight,rectTmp.left+65*mWidth,rectTmp.top+120*mHeight);
				path.cubicTo(rectTmp.left+110*mWidth,rectTmp.top+102*mHeight,rectTmp.left+130*mWidth,rectTmp.top+80*mHeight,rectTmp.left+130*mWidth,rectTmp.top+42.5f*mHeight);
				path.cubicTo(rectTmp.left+130*mWidth,rectTmp.top+42.5f*mHeight,rectTmp.left+130*mWidth,rectTmp.top+5*mHeight,rectTmp.left+90*mWidth,rectTmp.top+5*mHeight);
				path.cubicTo(rectTmp.left+75*mWidth,rectTmp.top+5*mHeight,rectTmp.left+65*mWidth,rectTmp.top+17*mHeight,rectTmp.left+65*mWidth,rectTmp.top+20*mHeight);
				path.close();
				
				
				Canvas canvasLocal = new Canvas(cropped);
				canvasLocal.clipPath(path, Region.Op.DIFFERENCE);
				canvasLocal.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		}
		else if(isTriangle){
			 	Path path = new Path();
		        // The apex is at the top centre, and the base spans the full width at a depth
		        // equal to the shorter side; for 300 by 200 the base runs from x 0 to x 300 at y
		        // 200.
		        int mWidth = Math.min(widthTmp, heightTmp);
		    	
		        // Top vertex
		    	path.moveTo(widthTmp/2+rectTmp.left,rectTmp.top);
		   
		    	// Lower right vertex
		    	path.lineTo((int) (widthTmp/2+rectTmp.left+widthTmp/2),(int)(rectTmp.top + mWidth));
		   
		    	// Lower left vertex
		    	path.lineTo((int) (widthTmp/2+rectTmp.left-widthTmp/2),(int)(rectTmp.top + mWidth));
		   
		   
		    	
		    	// Top vertex again
		    	path.lineTo(widthTmp/2+rectTmp.left,rectTmp.top);
		   
		    	// Close it up
		    	path.close();
        	
        	Canvas canvasLocal = new Canvas(cropped);
			canvasLocal.clipPath(path, Region.Op.DIFFERENCE);
			canvasLocal.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		}
        
        // If the output is required to a specific size then scale or fill.
        if (outputX != 0 && outputY != 0) {
            if (scale) {

                Bitmap old = cropped;
                // old is recycled only when transform returned a different object, so the bitmap
                // kept as the result is never recycled.
                Bitmap b = CropUtils.transform(new Matrix(), 
                        cropped, outputX, outputY,
                        scaleUpIfNeeded);
                cropped = b;
                if (old != cropped) {
                    old.recycle();
                }

            } else {

                Bitmap b = Bitmap.createBitmap(outputX, outputY,
                        Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);

                // This branch redraws the crop rectangle straight from sourceBitmap, stretched to
                // outputX by outputY, and drops the masked bitmap built above.
                Rect source = highlight.getCropRect();
                Rect dest =
                    new Rect(0, 0, outputX, outputY);

                Bitmap old = cropped;
                c.drawBitmap(sourceBitmap, source, dest, null);
                cropped = b;
                old.recycle();
            }
        }
        
        Bundle myExtras = getIntent().getExtras();
        
        // An inline result is used when the caller passed a "data" parcelable or set
        // "return-data". The bitmap and shape code go in the intent extras, and nothing is written
        // to storage.
        if (myExtras != null && (myExtras.getParcelable("data") != null || myExtras.getBoolean("return-data"))) {
            Bundle extras = new Bundle();
            extras.putInt("shape", shape);
            extras.putParcelable("data", cropped);
            setResult(RESULT_OK,
                    new Intent().setAction("inline-data").putExtras(extras));
            finish();
            return;
        }

        final Bitmap b = cropped;
        
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
            	saveBitmap(b);
            }
        };

        // The file write runs off the UI thread under a saving dialog, and saveBitmap finishes the
        // activity when done.
        CropUtils.startBackgroundJob(this, null, getString(R.string.saving_image_dialog),saveRunnable, handler);
    }
    
    /**
     * An ad may be shown before the normal back handling closes the activity.
     */
    @Override
	public void onBackPressed() {
    	if(com.dexati.adclient.AdController.shouldShowAd(getApplication())){
    		com.dexati.adclient.AdController.showAd();
    	}
		super.onBackPressed();
	}
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        contentResolver = getContentResolver();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cropimage);
        
        imageLoader = ImageLoader.getInstance();
        cropImageView = (CropImageView) findViewById(R.id.image);
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        
        // This only warns through a toast; the activity continues even when storage is missing or
        // full.
        checkStorage(this);
        	            
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	
        	// Each shape extra only needs to be present. If several are given, shape keeps the
        	// last one checked (square comes last), every matching flag stays set, and cropAndSave
        	// tests circle first.
        	if(extras.getString("circleCrop")!=null){
		    		isCircle = true;
		    		shape = 2;
		    		aspectX = aspectY = 1;
		    }
        	
        	if(extras.getString("triangleCrop")!=null){
        		isTriangle = true;
        		shape = 3;
        		aspectX = aspectY = 1;
		    }
        	
        	if(extras.getString("starCrop")!=null){
        		shape = 4;
		    	isStar = true;
		    	aspectX = aspectY = 1;
			}
        	
        	if(extras.getString("heartCrop")!=null){
        		shape = 5;
        		isHeart = true;
        		aspectX = aspectY = 1;
        	}
	        
        	if(extras.getString("squareCrop")!=null){
        		shape = 1;
        		isSquare = true;
        		aspectX = aspectY = 1;
        	}
        	
        	// With no image path, the drawable resource "res" is used, and the aspect, output-size
        	// and scale extras are not read on that branch.
        	imagePath = extras.getString("image-path");
        	resId = extras.getInt("res");
        	
        	if(imagePath==null){
        		sourceBitmap = loadBitmap(resId);
        		prepareCropView();
        	}else{
        		imageLoader.loadImage(imagePath, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener(){
    				@Override
    				public void onLoadingStarted(String imageUri, View view) {
    					progressDialog.show();
    				}
    				@Override
    				public void onLoadingComplete(String imageUri, View view,
    						Bitmap loadedImage) {
    					progressDialog.dismiss();
    					sourceBitmap = loadedImage;
    					// These values replace the 1:1 set by a shape extra. A missing key reads
    					// as 0, which removes the fixed aspect.
    					aspectX = extras.getInt("aspectX");
    	            	aspectY = extras.getInt("aspectY");

    	            	// Output image size
    	            	outputX = extras.getInt("outputX");
    	            	outputY = extras.getInt("outputY");

    	            	scale = extras.getBoolean("scale", false);
    	            	scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", false);

    	                // A null bitmap closes the activity without setting a result.
    	                if (sourceBitmap == null) {
    	                	Log.d("CropImage", "finish!!!");
    	                    finish();
    	                } else {
    	                	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	                    prepareCropView();
    	                }
    				}
    				@Override
    				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    					progressDialog.dismiss();
    					finish();
    				}
    				@Override
    				public void onLoadingCancelled(String imageUri, View view) {
    					// Cancelling only hides the dialog; the activity stays open without a
    					// bitmap.
    					progressDialog.dismiss();
    				}
        		});
        	}
        }

        findViewById(R.id.discard).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

        findViewById(R.id.save).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        cropAndSave();
                    }
                });
        if(com.dexati.adclient.AdController.shouldShowAd(getApplication())){
    		com.dexati.adclient.AdController.showAd();
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters monitorListener from the shared CropEventHub when the activity leaves the
        // foreground.
        CropEventHub.getInstance().removeListener(monitorListener);
    }

    /**
     * Runs on the background job's thread. It scales sourceBitmap down for the platform
     * FaceDetector, finds up to three faces, and then on the UI thread adds a highlight per face
     * or one default. Its fields carry state from detection into the posted UI work.
     */
    Runnable faceDetectTask = new Runnable() {
        FaceDetector.Face [] faces = new FaceDetector.Face[3];
        Matrix imageMatrix;
        float scale = 1.F;
        int faceCount;

        private Bitmap scaleForDetection() {
            if (sourceBitmap == null) {
                return null;
            }

            // Images wider than 256 pixels are shrunk to 256 wide, so a 1024-wide bitmap gets
            // scale 0.25; narrower images keep scale 1.
            if (sourceBitmap.getWidth() > 256) {
                scale = 256.0F / sourceBitmap.getWidth();
            } 

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            return Bitmap.createBitmap(sourceBitmap, 0, 0, 
                    sourceBitmap.getWidth(), sourceBitmap.getHeight(), 
                    matrix, true);

        }

        @Override
        public void run() {
            imageMatrix = cropImageView.getImageMatrix();
            Bitmap faceBitmap = scaleForDetection();

            // Inverted so that detector coordinates map back to full size: 0.25 becomes 4, which
            // turns a face midpoint at x 60 into x 240.
            scale = 1.0F / scale;
            if (faceBitmap != null && detectFaces) {
                FaceDetector detector = new FaceDetector(
                        faceBitmap.getWidth(), faceBitmap.getHeight(), faces.length);
                faceCount = detector.findFaces(faceBitmap, faces);
            }
            
            // Only the scaled copy is recycled. sourceBitmap itself is kept, because createBitmap
            // can hand it back when no scaling was needed.
            if (faceBitmap != null && faceBitmap != sourceBitmap) {
                faceBitmap.recycle();
            }
            
            
            handler.post( new Runnable() {
                public void run() {
                	// Runs on the UI thread, after faces and faceCount are set.
                	multiFace = faceCount > 1;
                    if (faceCount > 0) {
                        for (int i = 0; i < faceCount; i++) {
                            applyFaceCrop(faces[i]);
                        }
                    } else {
                        applyDefaultCrop();
                    }
                    
                    cropImageView.invalidate();
                    // With several faces, no frame becomes active until one is chosen, so
                    // cropAndSave returns early until then.
                    if (cropImageView.highlightViews.size() == 1) {
                        highlight = cropImageView.highlightViews.get(0);
                        highlight.setFocus(true);
                    }
                    if (faceCount > 1) {
                        Toast.makeText(CropImage.this,
                            R.string.multi_face_crop_help, Toast.LENGTH_SHORT).show();
                    }
                }

            });

        }

        private void applyFaceCrop(FaceDetector.Face face) {

            PointF midPoint = new PointF();
            // r is twice the scaled eye distance, and it becomes the half-size of a square around
            // the face midpoint.
            int r = ((int) (face.eyesDistance() * scale)) * 2;
            face.getMidPoint(midPoint);
            midPoint.x *= scale;
            midPoint.y *= scale;

            int midX = (int) midPoint.x;
            int midY = (int) midPoint.y;

            CropHighlightView hv = new CropHighlightView(cropImageView);
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            RectF faceRect = new RectF(midX, midY, midX, midY);
            faceRect.inset(-r, -r);
            // Each overflow shrinks the square equally on all sides so it stays centred. For
            // example, midpoint 50,200 with r 80 gives -30,120,130,280, and an inset of 30 yields
            // 0,150,100,250.
            if (faceRect.left < 0) {
                faceRect.inset(-faceRect.left, -faceRect.left);
            }

            if (faceRect.top < 0) {
                faceRect.inset(-faceRect.top, -faceRect.top);
            }

            if (faceRect.right > imageRect.right) {
                faceRect.inset(faceRect.right - imageRect.right,
                         faceRect.right - imageRect.right);
            }

            if (faceRect.bottom > imageRect.bottom) {
                faceRect.inset(faceRect.bottom - imageRect.bottom,
                       faceRect.bottom - imageRect.bottom);
            }

            hv.setup(imageMatrix, imageRect, faceRect, shape,
                    (aspectX != 0 && aspectY != 0));
            cropImageView.add(hv);
        }

        private void applyDefaultCrop() {
            CropHighlightView hv = new CropHighlightView(cropImageView);
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // Make the default size about 4/5 of the width or height
            int cropWidth = Math.min(width, height) * 4 / 5;

            int cropHeight = cropWidth;
            // For a 1000 by 800 image with aspect 4:3, cropWidth is 640 and cropHeight is 640*3/4
            // = 480; with 3:4, cropWidth becomes 480 instead.
            if (aspectX != 0 && aspectY != 0) {
                 if (aspectX > aspectY) {
                    cropHeight = cropWidth * aspectY / aspectX;
                 } else {
                    cropWidth = cropHeight * aspectX / aspectY;
                 }
             }

            // Centres the frame; in the 4:3 example it starts at 180,160.
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            hv.setup(imageMatrix, imageRect, cropRect, shape,
                    (aspectX != 0 && aspectY != 0));
            cropImageView.add(hv);
        }
    };

}

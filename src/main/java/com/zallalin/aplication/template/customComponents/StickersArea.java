/*
 * A custom View that draws a photo scaled to fit and centred, finds faces in it with the Play
 * services face detector, and lays eyes, nose, head and mouth sticker bitmaps over the chosen
 * face. The user can then select, move, scale and rotate the stickers by touch. setBitmap scales
 * the photo, runs detection and loads the part bitmaps named in SharedState. The next onDraw
 * computes the centring offsets, keeps the face nearest the photo's centre and places one sticker
 * per part on it through the place methods and addSticker. Placement and touch edits share the
 * posX, posY, scaleX, scaleY and rotation fields: a place method writes them and sets
 * pendingPlacement for the new sticker's setInitialBitmap to read, while setTransform writes them
 * on each accepted change and restores a sticker from them on a rejected one. Stickers are drawn
 * in list order, so the last is on top, and hit tests walk the list from the end.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.AnimalFaceSelfieCamera.R;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.zallalin.aplication.template.EditorActivity;
import com.zallalin.aplication.template.helpers.BitmapUtils;
import com.zallalin.aplication.template.helpers.SharedState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the TouchController's listener: the controller asks which sticker is under a touch,
 * reads that sticker's transform and pushes new transforms back through the four overridden
 * methods below.
 */
public class StickersArea extends View implements TouchController.StickerTouchListener {

    private Bitmap faceBitmap;             // photo scaled to fit the view
    /**
     * The part bitmaps are static, so every instance shares them; setBitmap clears all four before
     * new ones are decoded.
     */
    private static Bitmap eyesBitmap;

    private static Bitmap noseBitmap;

    private static Bitmap headBitmap;
    private static Bitmap lipsBitmap;


    public Context context;
    /**
     * Drawing and hit-test order: the last element is drawn on top and is the first one
     * findStickerAt checks.
     */
    public ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    /**
     * Holds the stickerId of the selected sticker, not its list position; -1 means nothing is
     * selected.
     */
    int selectedIndex = -1;
    /**
     * Incremented before each new sticker is built, so ids start at 1 and do not repeat within an
     * instance.
     */
    int idCounter = 0;
    private TouchController<Sticker> touchController = new TouchController<>(this);
    private TouchController.TouchEvent touchState = new TouchController.TouchEvent();
    // bit 1: rotation enabled, bit 2: separate x/y scaling
    private int transformFlags = 1;
    private Paint  borderPaint = new Paint();
    /**
     * Set by initScale from the display density, doubled on screens over 9 inches diagonal and
     * raised by half on screens over 6 inches.
     */
    float density = 0;
    /**
     * posX, posY, scaleX, scaleY and rotation hold the transform last accepted by setTransform or
     * copied from the selected sticker; a place method fills them before addSticker so that a
     * pending placement can read them.
     */
    public float posX;
    public float posY;


    public float scaleX=1;
    public float scaleY=1;
    /**
     * Kept in radians; Sticker.draw and hitTest convert to degrees.
     */
    public float rotation = 0;

    /**
     * When true, the next sticker's setInitialBitmap uses the shared transform instead of the view
     * centre at scale 1, and then clears the flag.
     */
    public boolean pendingPlacement = false;


    public Canvas canvas;
    private Bitmap canvasBitmap;
    /**
     * Static, so once any instance has built the off-screen canvas the flag stays false for all
     * instances until something sets it back.
     */
    public static boolean needsCanvas = true;

    StickerSelectionListener listener;
    EditorActivity editorActivity;
    /**
     * When true, setTransform skips its edge and scale limits.
     */
    public boolean locked;
    public static boolean hasSelection = false;

    public float viewWidth;
    public float viewHeight;
    /**
     * Ratio applied to the source photo so it fits inside the view: the smaller of the width and
     * height ratios.
     */
    float fitScale = 1;
    public int pivotX =0;
    public  int pivotY =0;

    /**
     * Pixel offsets that centre the scaled photo in the canvas. They are recomputed on every
     * onDraw and added to face coordinates, which are in the scaled photo's pixels.
     */
    int offsetX, offsetY;

    private int resId;
    /**
     * Integer pixel distance between the last pair of landmarks measured by placeEyes or
     * placeLips.
     */
    int faceDistance;
    /**
     * Set by each constructor. While it is true, detectFaces runs its one-time face choice and
     * placement, then clears it.
     */
    boolean detectPending;

    /**
     * Static and overwritten by initScale, so the newest instance's screen width sets the margin
     * for all instances.
     */
    private static float edgeMargin = 100;


    private static float eyesRatio;
    private static float noseRatio;
    private static float headRatio;
    private static float lipsRatio;

    /**
     * Faces found in faceBitmap, keyed as the detector returns them. After detectFaces it holds at
     * most the single chosen face, at key 0. It is null until detection has run, and onDraw places
     * stickers only once it is non-null.
     */
    private SparseArray<Face> mFaces;




    /**
     * Receives the id and part type of a sticker when it is selected, and id -1 with type -1 when
     * the selection is cleared.
     */
    public interface StickerSelectionListener{
        public void onStickerSelected(int id, int type);
    }


    /**
     * Returns the topmost sticker under the touch, or null. The controller passes that object back
     * to the three methods below, which is why they can cast it to Sticker.
     */
    @Override
    public Object hitTestSticker(TouchController.TouchEvent event)
    {
        return findStickerAt(event);
    }

    @Override
    public void selectSticker(Object item, TouchController.TouchEvent event)
    {
        selectStickerItem((Sticker) item, event);
    }

    @Override
    public void reportTransform(Object item, TouchController.TransformCallback callback)	{
        reportStickerTransform((Sticker) item, callback);
    }

    @Override
    public boolean transformSticker(Object item, TouchController.TransformCallback callback, TouchController.TouchEvent event)
    {
        return transformStickerTouch((Sticker) item, callback, event);
    }

    /**
     * All constructors chain here. context is stored before initScale runs because initScale reads
     * the field, not the parameter.
     */
    public StickersArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        initScale();

        initPaint();

        detectPending = true;
    }

    public void initPaint(){
        borderPaint = new Paint();
        borderPaint.setColor(Color.RED);
        borderPaint.setStrokeWidth(5);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
    }

    public void setEditorActivity(EditorActivity activity) {
        this.editorActivity = activity;
    }

    /**
     * Chains through the two-argument constructor to the three-argument one, so initScale and
     * initPaint run again on the way back and recompute the same values.
     */
    public StickersArea(Context context)
    {
        this(context, null);
        this.context = context;
        initPaint();
        detectPending = true;
    }

    public void setListener(StickerSelectionListener listener){
        this.listener = listener;
    }

    /**
     * The diagonal in inches is the pixel diagonal over dpi. For example, 1080 by 1920 at 420 dpi
     * gives about 2203 / 420, roughly 5.2 inches, so density stays unscaled.
     */
    public void initScale() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double screenInches = Math.sqrt(metrics.widthPixels*metrics.widthPixels +
                metrics.heightPixels*metrics.heightPixels) / metrics.densityDpi;

        density = metrics.density;
        if (screenInches > 9) {
            density = density * 2.0f;
        } else if (screenInches > 6) {
            density = (float)(density * 1.5);
        }

        // Integer division happens first: a screen 1080 pixels wide gives 108 - 10, a margin of
        // 98.
        edgeMargin =  metrics.widthPixels / 10 - 10;

    }

    public StickersArea(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);

        this.context = context;
        initScale();
        initPaint();

        detectPending = true;

    }

    public void setWidth(float width) {
        this.viewWidth = width;
    }

    public void setHeight(float height) {
        this.viewHeight = height;
    }

    ///////////////////////////////////////////////////////////
    //STICKER VIEW

    public class Sticker
    {
        /**
         * Unique id taken from idCounter and compared with selectedIndex to find the selected
         * sticker.
         */
        private int stickerId;
        public Bitmap bitmap;
        private int layer;
        public Drawable drawable;
        public Matrix matrix = new Matrix();
        /**
         * The bounds are in view pixels and unrotated. Rotation, in radians, is applied only when
         * drawing and hit testing, about the centre of the bounds.
         */
        public float left, top, right, bottom, centerX, centerY, scaleX, scaleY, rotation;
        public int screenShort, screenLong, baseSize = 38;
        public int intrinsicWidth;
        public int intrinsicHeight;
        /**
         * Every addSticker call in this class passes the face index boxed as an Integer, and
         * updateStickerBitmap casts it back, so any other tag type would throw there.
         */
        public  Object tag;
        /**
         * Part type as used by the update and place methods: 1 eyes, 2 head, 3 nose, 4 mouth.
         */
        public int type = 0;
        public Bitmap originalBitmap;
        public boolean flipX;
        public boolean flipY;
        /**
         * Makes setInitialBitmap take effect only on its first call.
         */
        private boolean needsBitmap = true;

        public Sticker(int stickerId, Bitmap bitmap, int layer, Resources resources, int type, Object tag)
        {
            this.stickerId = stickerId;
            this.bitmap = bitmap;
            this.layer = layer;
            this.type = type;
            this.needsBitmap = true;
            this.tag = tag;
            flipX = false;
            flipY = false;
            originalBitmap = null;
            this.baseSize = 38;
            loadScreenSize(resources);
        }

        private void loadScreenSize(Resources resources)
        {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // In landscape, screenLong gets the larger display dimension and screenShort the
            // smaller; in any other orientation the two swap.
            screenLong = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
            screenShort = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
        }

        /**
         * Builds the drawable and sets the first transform. When pendingPlacement is set, the
         * shared transform must already be filled, because the flag is consumed here whether or
         * not setTransform accepts the values.
         */
        public void setInitialBitmap(Bitmap bitmap){
            if (needsBitmap) {
                this.bitmap = bitmap;
                drawable = new BitmapDrawable(getResources(), this.bitmap);

                intrinsicWidth = drawable.getIntrinsicWidth();
                intrinsicHeight = drawable.getIntrinsicHeight();

                // View centre, used only when no placement is pending; a view of zero size puts
                // the sticker at 0, 0.
                float centerX = viewWidth / 2.0f;
                float centerY = viewHeight / 2.0f;

                needsBitmap = false;

                if (pendingPlacement) {
                    setTransform(posX, posY, StickersArea.this.scaleX, StickersArea.this.scaleY, StickersArea.this.rotation);
                    pendingPlacement = false;
                }

                else {
                    setTransform(centerX, centerY, 1, 1, 0);

                }

            }

        }

        /**
         * With bit 2 of transformFlags clear, as with the default value 1, both axes get the
         * callback's single uniform scale; with the bit set, each axis gets its own scale.
         */
        public boolean applyTransform(TouchController.TransformCallback callback)
        {
            return setTransform(callback.getPosX(), callback.getPosY(),
                    (transformFlags & 2) != 0 ? callback.getScaleX() : callback.getScale(),
                    (transformFlags & 2) != 0 ? callback.getScaleY() : callback.getScale(), callback.getAngle());
        }

        /**
         * Rejects a change that would move the sticker almost off screen, or outside the scale
         * range, by resetting the sticker to the shared transform and returning false; the shared
         * transform holds the last accepted values. On success it stores the values both in the
         * sticker and in the shared fields, so they become the fallback for the next rejection.
         */
        public boolean setTransform(float centerX, float centerY, float scaleX, float scaleY, float rotation)
        {
            //Calculate sticker boundaries
            float width = (intrinsicWidth/2 * scaleX);
            float height = (intrinsicHeight/2 * scaleY);

            // With intrinsicWidth 500 at scale 0.4, the half width is 250 * 0.4 = 100 (the integer
            // division happens before scaling), so a centre x of 400 gives minX 300 and maxX 500.
            float minX = centerX - width;
            float minY = centerY - height;
            float maxX = width + centerX;
            float maxY = height + centerY;

            float viewWidth = StickersArea.this.viewWidth;
            float viewHeight = StickersArea.this.viewHeight;

            //prevent scaling outside edge
            if(!locked && (minX > viewWidth - edgeMargin || maxX < edgeMargin || minY > viewHeight - edgeMargin || maxY < edgeMargin))
            {
                // Rejected when the whole sticker lies past the margin on any side: with a view
                // 1080 wide and a margin of 98, minX above 982 or maxX below 98 fails.
                this.centerX = posX; this.centerY = posY;
                this.scaleX = StickersArea.this.scaleX; this.scaleY = StickersArea.this.scaleY;
                this.rotation = StickersArea.this.rotation;
                return false;
            }

            // Scales above 4 or below 0.1 on either axis are refused unless locked; && binds
            // before ||, so each half of the test carries its own locked check.
            if(scaleX > 4 && !locked || scaleY > 4 && !locked)
            {
                this.centerX = posX; this.centerY = posY;
                this.scaleX = StickersArea.this.scaleX; this.scaleY = StickersArea.this.scaleY;
                this.rotation = StickersArea.this.rotation;
                return false;
            }

            if(scaleX < .1 && !locked || scaleY < .1 && !locked)
            {
                this.centerX = posX; this.centerY = posY;
                this.scaleX = StickersArea.this.scaleX; this.scaleY = StickersArea.this.scaleY;
                this.rotation = StickersArea.this.rotation;
                return false;
            }

            // Only accepted values reach the shared fields, which keeps them a valid fallback for
            // the rejection branches above.
            StickersArea.this.posX = centerX;
            StickersArea.this.posY = centerY;
            StickersArea.this.scaleX = scaleX;
            StickersArea.this.scaleY = scaleY;
            StickersArea.this.rotation = rotation;

            this.centerX = centerX;
            this.centerY = centerY;

            this.scaleX = scaleX > 3 ? 3 : scaleX;
            this.scaleY = scaleY > 3 ? 3 : scaleY;

            this.scaleX = scaleX < 0.1f ? 0.1f : scaleX;
            this.scaleY = scaleY < 0.1f ? 0.1f : scaleY;
            this.rotation = rotation;

            // The bounds are the unrotated box computed above from the requested centre and scale.
            this.left = minX;
            this.top = minY;
            this.right = maxX;
            this.bottom = maxY;

            return true;
        }

        /**
         * Undoes the sticker's rotation, given in degrees, about the box centre on a copy of the
         * touch point, so that the unrotated box and bitmap can be tested. A matrix that cannot be
         * inverted counts as a miss.
         */
        public boolean hitTestRotated(float[] xy, RectF boundingRect, float rotation) {
            float[] rotatedXY = Arrays.copyOf(xy, 2);
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(rotation, boundingRect.centerX(), boundingRect.centerY());
            Matrix inverseRotateMatrix = new Matrix();
            if (rotateMatrix.invert(inverseRotateMatrix)) {
                inverseRotateMatrix.mapPoints(rotatedXY);
                return hitTestPixel(boundingRect, rotatedXY[0], rotatedXY[1]);
            } else {
                return false;
            }
        }

        /**
         * A touch inside the box maps to a bitmap pixel by dividing its offset by the scale; for
         * example, with left 100 and scaleX 0.5, x 150 reads column 100. It counts as a hit only
         * where that pixel's alpha is above zero, so touches on transparent areas reach the
         * stickers below.
         */
        public boolean hitTestPixel(RectF boundingRect, float x, float y) {
            // return false if the x,y coordinate is outside the image
            if (x > boundingRect.right || x < boundingRect.left || y > boundingRect.bottom || y < boundingRect.top) {
                return false;
            }

            // convert to bitmap pixel coordinate and return the value of the pixel (transparent or not)
            return ((bitmap.getPixel((int) ((x - boundingRect.left) / scaleX), (int) ((y - boundingRect.top) / scaleY)) >>> 24) & 0xFF) > 0;
        }

        public boolean hitTest(float x, float y)
        {
            float[] boundingXY = new float[]{x, y};

            RectF boundingRect = new RectF(left, top, right, bottom);

            // Matrix works in degrees while the sticker keeps radians, hence the conversion: pi /
            // 2 becomes 90.
            return hitTestRotated(boundingXY, boundingRect, (float) (rotation * 180 / Math.PI));

        }

        /**
         * Rotates the canvas about the box centre, draws the drawable into the unrotated box, and
         * restores the canvas so the rotation does not carry over to the next sticker.
         */
        public void draw(Canvas canvas)
        {
            if (drawable != null) {
                canvas.save();

                float xx = ((right + left) / 2 );
                float yy = ((top + bottom) / 2 );

                drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);

                canvas.translate(xx,  yy);
                canvas.rotate(rotation * 180.0f / (float) Math.PI);
                canvas.translate(-xx,  -yy);

                drawable.draw(canvas);

                canvas.restore();
            }else {
                // A sticker without a drawable is only logged, not drawn; setInitialBitmap and
                // updateStickerBitmap are what create the drawable.
                Log.v("testLog", "drawable null" );

            }
        }

        public float getCenterX(){return centerX;};
        public float getCenterY(){return centerY;}
        public float getScaleX(){return scaleX;};
        public float getScaleY(){return scaleY;};
        public float getRotation(){return rotation;};

    }

    ///////////////////////////////////////////////////////////



    public int getNumOfImages() {
        return stickers.size();
    }

    /**
     * Sets the bitmap and prepare the image.
     */
    public void setBitmap(final Bitmap bitmap){

        // A null photo changes nothing, not even the part bitmaps.
        if (bitmap == null) {
            return;
        }


        // Clears the shared part bitmaps so parts from an earlier photo are not placed;
        // applyStickerParts reloads them after detection.
        eyesBitmap = null;
        noseBitmap = null;
        headBitmap = null;
        lipsBitmap = null;

        // scale bitmap to desired size
        fitScale = Math.min((float) getWidth() / (float) bitmap.getWidth(),
                (float) getHeight() / (float) bitmap.getHeight());


        // fitScale keeps the aspect ratio and fits the photo inside the view: a 1080 by 1500 view
        // and a 2000 by 3000 photo give min(0.54, 0.5) = 0.5, so 1000 by 1500. The view must be
        // laid out first, because a zero view size gives a zero-width bitmap, which
        // createScaledBitmap rejects.
        faceBitmap = Bitmap.createScaledBitmap(bitmap,
                (int) (bitmap.getWidth() * fitScale),
                (int) (bitmap.getHeight() * fitScale), true);

        // With the front camera the detector looks only for larger faces, 35 percent of the image
        // width, and only the most prominent one; otherwise it finds faces down to 15 percent.
        FaceDetector detector = new FaceDetector.Builder(context)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.FAST_MODE)
                .setTrackingEnabled(true)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setMinFaceSize(SharedState.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT  ? 0.35f : 0.15f)
                .setProminentFaceOnly(SharedState.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                .build();

        // When the detector is not operational, detection and part loading are skipped and mFaces
        // keeps its earlier value, so onDraw places nothing new if mFaces is still null.
        if (detector.isOperational()) {

            try {
                // A failed detection is logged and counts as no face, so the editor says so; the
                // photo is still shown by invalidate below.
                mFaces = detector.detect(new Frame.Builder().setBitmap(faceBitmap).build());

                // Part bitmaps are loaded here, before the next onDraw runs detectFaces, since
                // each place method returns early on a null bitmap. An exception while loading
                // them is caught as well and also leaves mFaces empty.
                applyStickerParts();
            } catch (Exception e) {
                Log.e("FACE", "Face detection failed.", e);
                mFaces = new SparseArray<>();
            }

        }
        // Released on both paths once detection is done.
        detector.release();

        // This redraw is what triggers face choice and sticker placement in onDraw.
        invalidate();
    }

  /**
   * Loads, without placing, the bitmap for the part currently selected in SharedState, for each of
   * the four parts.
   */
  private void applyStickerParts() {

      setStickerEyes(SharedState.selectedEyes);
      setStickerNose(SharedState.selectedNose);
      setStickerHead(SharedState.selectedHead);
      setStickerLips(SharedState.selectedMouth);

  }

  /**
   * Returns false when no sticker of that type and face index exists, which the update methods
   * take as the cue to place a new one. Example: centre x 400, a bitmap 500 wide and scale 0.4
   * give left 400 - 100 = 300 and right 500.
   */
  private boolean updateStickerBitmap(int type, Bitmap bitmap, int stickerID) {

      for(int i=0; i<stickers.size(); i++){
          // The tag is unboxed as an Integer holding the face index. Only the first sticker of
          // that type and index gets the new bitmap. Its centre, scale and rotation are left
          // unchanged, and its bounds follow the new bitmap's size.
          if(stickers.get(i).type == type && ((Integer)stickers.get(i).tag) == stickerID){
              stickers.get(i).bitmap = bitmap;
              stickers.get(i).drawable = new BitmapDrawable(getResources(), bitmap);
              Sticker sticker = stickers.get(i);
              sticker.intrinsicWidth = sticker.drawable.getIntrinsicWidth();
              sticker.intrinsicHeight = sticker.drawable.getIntrinsicHeight();
              sticker.left = sticker.centerX - sticker.intrinsicWidth/2 * sticker.scaleX;
              sticker.right = sticker.centerX + sticker.intrinsicWidth/2 * sticker.scaleX;
              sticker.top = sticker.centerY - sticker.intrinsicHeight/2 * sticker.scaleY;
              sticker.bottom = sticker.centerY + sticker.intrinsicHeight/2 * sticker.scaleY;
              invalidate();
              return true;
          }
      }
      return false;
  }

    /**
     * Decodes the chosen eyes drawable, sampled to about 500 by 500, and records its
     * width-to-height ratio for placeEyes; the ratio keeps its old value when decoding yields
     * null.
     */
    public void setStickerEyes(int drawableID){
        resId = getResources().getIdentifier("eyes_" + drawableID , "drawable",
                this.getContext().getPackageName());

        eyesBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);

        if (eyesBitmap != null) {
            eyesRatio = (float) eyesBitmap.getWidth() / (float) eyesBitmap.getHeight();
        }

    }

    /**
     * Swaps the bitmap of each face's eyes sticker, or places a new eyes sticker for a face that
     * has none. With no faces it uses face index 0 and, if no eyes sticker exists, adds one at the
     * view centre at scale 1.
     */
    public void updateEyes(int drawableID) {

        if(mFaces != null && mFaces.size() > 0 ) {

            for(int index = 0; index < mFaces.size(); index++) {
                Face face = mFaces.valueAt(index);

                // The landmarks are cleared for each face so that a face without landmarks cannot
                // reuse the previous face's points.
                leftEye = null;
                rightEye = null; noseTip = null; mouthLeft= null; mouthRight = null;

                if (face.getLandmarks() == null) {
                    continue;
                }

                    leftEye = getFacePoint(face, Landmark.LEFT_EYE);
                    rightEye = getFacePoint(face, Landmark.RIGHT_EYE);
                    noseTip = getFacePoint(face, Landmark.NOSE_BASE);
                    mouthLeft = getFacePoint(face, Landmark.LEFT_MOUTH);
                    mouthRight = getFacePoint(face, Landmark.RIGHT_MOUTH);

                    resId = getResources().getIdentifier("eyes_" + drawableID , "drawable",
                            this.getContext().getPackageName());

                    eyesBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);


                    // An existing sticker keeps its transform; a new sticker is placed from the
                    // landmarks just read only when none exists and the bitmap decoded.
                    if (!updateStickerBitmap(1, eyesBitmap, index) && eyesBitmap != null) {
                        eyesRatio = (float) eyesBitmap.getWidth() / (float) eyesBitmap.getHeight();
                        placeEyes(index);

                    }
                        invalidate();
            }
        } else {
            resId = getResources().getIdentifier("eyes_" + drawableID , "drawable",
                    this.getContext().getPackageName());

            eyesBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);

            // The no-face path: resetTransform gives scale 1 and rotation 0, and because
            // pendingPlacement is set, the new sticker's setInitialBitmap takes the view centre
            // from posX and posY.
            if (!updateStickerBitmap(1, eyesBitmap, 0)) {
                resetTransform();
                pendingPlacement = true;
                posX = getWidth() / 2;
                posY = getHeight() / 2;
                addSticker(eyesBitmap, 1, 0);
            }

        }

    }

    /**
     * Does for the nose what setStickerEyes does for the eyes, with resource names prefixed nose_.
     */
    public void setStickerNose(int drawableID){
        resId = getResources().getIdentifier("nose_" + drawableID , "drawable",
                this.getContext().getPackageName());

        noseBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);

        if (noseBitmap != null) {
            noseRatio = (float) noseBitmap.getWidth() / (float) noseBitmap.getHeight();
        }
    }

    /**
     * Same flow as updateEyes, for the nose stickers of type 3.
     */
    public void updateNose(int drawableID) {

        if(mFaces != null && mFaces.size() > 0 ) {
            for(int index = 0; index < mFaces.size(); index++) {
                Face face = mFaces.valueAt(index);

                leftEye = null;
                rightEye = null; noseTip = null; mouthLeft= null; mouthRight = null;

                if (face.getLandmarks() == null) {
                    continue;
                }

                leftEye = getFacePoint(face, Landmark.LEFT_EYE);
                rightEye = getFacePoint(face, Landmark.RIGHT_EYE);
                noseTip = getFacePoint(face, Landmark.NOSE_BASE);
                mouthLeft = getFacePoint(face, Landmark.LEFT_MOUTH);
                mouthRight = getFacePoint(face, Landmark.RIGHT_MOUTH);

                resId = getResources().getIdentifier("nose_" + drawableID , "drawable",
                        this.getContext().getPackageName());

                noseBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);

                if(!updateStickerBitmap(3, noseBitmap, index) && noseBitmap != null){
                    noseRatio = (float) noseBitmap.getWidth() / (float) noseBitmap.getHeight();
                    placeNose(index);

                }

                invalidate();
            }
        } else {
            resId = getResources().getIdentifier("nose_" + drawableID, "drawable",
                    this.getContext().getPackageName());

            noseBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);

            if (!updateStickerBitmap(3, noseBitmap, 0)) {
                resetTransform();
                pendingPlacement = true;
                posX = getWidth() / 2;
                posY = getHeight() / 2;
                addSticker(noseBitmap, 3, 0);
            }

        }

    }

    /**
     * Does for the head what setStickerEyes does for the eyes, with resource names prefixed head_.
     */
    public void setStickerHead(int drawableID){
        resId = getResources().getIdentifier("head_" + drawableID , "drawable", this.getContext().getPackageName());

        headBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);

        if (headBitmap != null) {
            headRatio = (float) headBitmap.getWidth() / (float) headBitmap.getHeight();
        }

    }

    /**
     * Same flow as updateEyes, for the head stickers of type 2.
     */
    public void updateHead(int drawableID) {

        if(mFaces != null && mFaces.size() > 0 ) {
            for(int index = 0; index < mFaces.size(); index++) {
                Face face = mFaces.valueAt(index);

                leftEye = null;
                rightEye = null; noseTip = null; mouthLeft= null; mouthRight = null;

                if (face.getLandmarks() == null) {
                    continue;
                }

                leftEye = getFacePoint(face, Landmark.LEFT_EYE);
                rightEye = getFacePoint(face, Landmark.RIGHT_EYE);
                noseTip = getFacePoint(face, Landmark.NOSE_BASE);
                mouthLeft = getFacePoint(face, Landmark.LEFT_MOUTH);
                mouthRight = getFacePoint(face, Landmark.RIGHT_MOUTH);

                resId = getResources().getIdentifier("head_" + drawableID , "drawable",
                        this.getContext().getPackageName());

                headBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);

                if(!updateStickerBitmap(2, headBitmap, index) && headBitmap != null){
                    headRatio = (float) headBitmap.getWidth() / (float) headBitmap.getHeight();
                    placeHead(index);

                }

                invalidate();
            }
        } else {
            resId = getResources().getIdentifier("head_" + drawableID, "drawable",
                    this.getContext().getPackageName());

            headBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);

            if (!updateStickerBitmap(2, headBitmap, 0)) {
                resetTransform();
                pendingPlacement = true;
                posX = getWidth() / 2;
                posY = getHeight() / 2;
                addSticker(headBitmap, 2, 0);
            }

        }

    }

    /**
     * Does for the mouth what setStickerEyes does for the eyes, with resource names prefixed
     * mouth_.
     */
    public void setStickerLips(int drawableID) {
        resId = getResources().getIdentifier("mouth_" + drawableID, "drawable",
                this.getContext().getPackageName());

        lipsBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);

        if (lipsBitmap != null) {
            lipsRatio = (float) lipsBitmap.getWidth() / (float) lipsBitmap.getHeight();
        }

    }

    /**
     * Same flow as updateEyes, for the mouth stickers of type 4.
     */
    public void updateLips(int drawableID) {

        if(mFaces != null && mFaces.size() > 0 ) {
            for(int index = 0; index < mFaces.size(); index++) {
                Face face = mFaces.valueAt(index);

                leftEye = null;
                rightEye = null; noseTip = null; mouthLeft= null; mouthRight = null;

                if (face.getLandmarks() == null) {
                    continue;
                }

                leftEye = getFacePoint(face, Landmark.LEFT_EYE);
                rightEye = getFacePoint(face, Landmark.RIGHT_EYE);
                noseTip = getFacePoint(face, Landmark.NOSE_BASE);
                mouthLeft = getFacePoint(face, Landmark.LEFT_MOUTH);
                mouthRight = getFacePoint(face, Landmark.RIGHT_MOUTH);

                resId = getResources().getIdentifier("mouth_" + drawableID , "drawable",
                        this.getContext().getPackageName());

                lipsBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);

                if(!updateStickerBitmap(4, lipsBitmap, index) && lipsBitmap != null){
                    lipsRatio = (float) lipsBitmap.getWidth() / (float) lipsBitmap.getHeight();
                    placeLips(index);

                }

                invalidate();
            }
        } else {
            resId = getResources().getIdentifier("mouth_" + drawableID, "drawable",
                    this.getContext().getPackageName());

            lipsBitmap = BitmapUtils.decodeSampledResource(getResources(), resId, 500, 500);

            if (!updateStickerBitmap(4, lipsBitmap, 0)) {
                resetTransform();
                pendingPlacement = true;
                posX = getWidth() / 2;
                posY = getHeight() / 2;
                addSticker(lipsBitmap, 4, 0);
            }

        }

    }

    /**
     * Landmark points of the face being placed, in scaled-photo pixels. layoutFace or an update
     * loop fills them before the place methods read them.
     */
    private PointF leftEye = null;
    private PointF rightEye;
    private PointF noseTip;
    private PointF mouthLeft;
    private PointF mouthRight;

    /**
     * Prefers a landmark of the given type. Otherwise it falls back to a stored offset scaled by
     * the face's width and height from its position, and returns null when no offset is stored for
     * that type.
     */
    private PointF getFacePoint(Face mFace, int pointType) {

        for (Landmark mLandmark : mFace.getLandmarks()) {
            if (mLandmark.getType() == pointType) {
                return mLandmark.getPosition();
            }
        }

        PointF mPointF = this.pointOffsets.get(pointType);

        if(mPointF == null)
            return null;

        // Example of the fallback: an offset of (0.3, 0.4) on a face at (100, 50) that is 200 wide
        // and 250 tall gives (160, 150).
        float x = mFace.getPosition().x + mPointF.x * mFace.getWidth();
        float y = mFace.getPosition().y + mPointF.y * mFace.getHeight();

        return new PointF(x, y);

    }


    /**
     * Sizes the eyes sticker from the distance between the eye landmarks and centres it between
     * them, moved into view coordinates by the photo offset. Example: eyes 52 pixels apart give a
     * width of 200; with a ratio of 2 the height is 100, and a 500 by 250 bitmap gets scale 0.4 on
     * both axes.
     */
    private void placeEyes(int index) {
        if (eyesBitmap == null || rightEye == null || leftEye == null){
            return;
        }

        resetTransform();
        pendingPlacement = true;


          faceDistance = distance(leftEye.x, leftEye.y, rightEye.x, rightEye.y);
          float eyesWidth = (int) (faceDistance / 0.26f);
          int eyesHeight = (int) (eyesWidth / eyesRatio);


            posX =  ((leftEye.x + rightEye.x)  / 2.0f )+ offsetX;
            // posY scales the eyes' mean y by 0.97, so eyes at y 300 and 310 give 295.85 before
            // the offset, slightly above the eye line.
            posY = (((leftEye.y + rightEye.y)  ) * 0.97f / 2.0f ) + offsetY;

          // Rotation is fixed at 0, so the sticker is not tilted with the face.
          rotation = 0;

        scaleX = eyesWidth / eyesBitmap.getWidth();
          scaleY = (float) eyesHeight / eyesBitmap.getHeight();

        addSticker(eyesBitmap, 1, index);

        }


    /**
     * Centres the nose sticker on the nose base landmark, moved by the photo offset; averaging the
     * tip with itself yields the tip's own coordinates.
     */
    private void placeNose(int p) {
        if (noseBitmap == null || noseTip == null) {
            return;
        }

        Face face = mFaces.valueAt(p);
        resetTransform();
        pendingPlacement = true;
        posX = ((noseTip.x + noseTip.x) / 2.0f) + offsetX;
        posY = ((noseTip.y + noseTip.y) / 2.0f) + offsetY;

                // Both scales use the bitmap width, so the nose keeps its aspect ratio and is
                // drawn face.getWidth() pixels wide.
                scaleX = face.getWidth() / noseBitmap.getWidth();
        scaleY = face.getWidth() / noseBitmap.getWidth();

        if (leftEye != null && rightEye != null) {
            rotation = 0;
            Log.e("IN DEGREES", String.valueOf(angleBetween(leftEye, rightEye)));
            Log.e("TAG LAST ANGLE", String.valueOf(rotation));

        }

        // p becomes the sticker's tag, which ties the sticker to face p for later updates.
        addSticker(noseBitmap, 3, p);
    }

    /**
     * Mouth corners 72 pixels apart give a lips width of 200. With a ratio of 2 the height is 100,
     * and the centre drops 29.5 pixels below the midpoint of the corners.
     */
    private void placeLips(int p) {
        if (lipsBitmap == null || mouthRight == null || mouthLeft == null) {
            return;
        }

        resetTransform();
        pendingPlacement = true;

        faceDistance = distance(mouthLeft.x, mouthLeft.y, mouthRight.x, mouthRight.y);
        float lipsWidth = (int) (faceDistance / 0.36f);
        int lipsHeight = (int) (lipsWidth / lipsRatio);

        rotation = 0;
        scaleX = lipsWidth / lipsBitmap.getWidth();
        scaleY = (float) lipsHeight / lipsBitmap.getHeight();

            posX = ((mouthLeft.x + mouthRight.x) / 2.0f) + offsetX;
            posY = ((mouthLeft.y + mouthRight.y) / 2.0f) + offsetY + (lipsHeight * 0.295f);

        addSticker(lipsBitmap, 4, p);
    }

    /**
     * Unlike the other place methods, it reads no landmark point, only the face box.
     */
    private void placeHead(int p) {
        if (headBitmap == null) {
            return;
        }

        Face face = mFaces.valueAt(p);

        resetTransform();
        pendingPlacement = true;

        // The centre of the face box is its position plus half of its width and height.
        float centX = face.getPosition().x + face.getWidth() / 2;
        float centY = face.getPosition().y + face.getHeight() / 2;

        // The head is 1.6 times the face width: 200 gives 320. posY then moves up by half the head
        // height, so the sticker's centre sits above the face centre.
        float faceWidth = (int) (face.getWidth() / 0.625f);
        int faceHeight= (int) (faceWidth / headRatio);


        posX = centX + offsetX;
        posY = (centY - faceHeight / 2) + offsetY;

        if (leftEye != null && rightEye != null) {
            rotation = 0;
        }

        scaleX = faceWidth  / headBitmap.getWidth();
        scaleY = (float) faceHeight / headBitmap.getHeight();

        addSticker(headBitmap, 2, p);
    }

        /**
         * Reads the landmarks of face pos and places all four parts on it. Each place method fills
         * the shared transform, sets pendingPlacement and adds its sticker. A face without
         * landmarks gets no stickers, and clearing the flag at the end leaves it false for any
         * later addSticker.
         */
        public void layoutFace(int pos) {

            Face face = mFaces.valueAt(pos);

            leftEye = null; rightEye = null; noseTip = null; mouthLeft= null; mouthRight = null;

            if (face.getLandmarks() == null) {
                return;
            }

            leftEye = getFacePoint(face, Landmark.LEFT_EYE);
            rightEye = getFacePoint(face, Landmark.RIGHT_EYE);
            noseTip = getFacePoint(face, Landmark.NOSE_BASE);
            mouthLeft = getFacePoint(face, Landmark.LEFT_MOUTH);
            mouthRight = getFacePoint(face, Landmark.RIGHT_MOUTH);

            placeEyes(pos);
            placeNose(pos);
            placeHead(pos);
            placeLips(pos);

            pendingPlacement = false;

        }


    /**
     * Sets the shared transform to the origin, scale 1 and no rotation before each placement.
     */
    private void resetTransform() {
        posX = posY = 0;
        scaleX = scaleY = 1;
        rotation = 0;

    }

    /**
     * Angle of the line from start to end in radians, turned a quarter circle and wrapped into 0
     * to 2 pi. A line pointing right gives pi / 2; one pointing up on screen (negative y) gives 0.
     */
    public float angleBetween(PointF startPoint, PointF endPoint) {
        float angle = (float) Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x);
        angle = (float) (angle + Math.PI / 2.0);
        if (angle < 0.0)
            angle += 2.0 * Math.PI;
        return angle;
    }

    /**
     * Euclidean distance truncated to an int, so points 3 and 4 apart on the two axes give 5, and
     * a distance of 1.9 gives 1.
     */
    private int distance(float x1, float y1, float x2, float y2) {
        return (int) Math.sqrt((float) Math.pow(x1 - x2, 2) + (float) Math.pow(y1 - y2, 2));
    }

    /**
     * Fallback landmark offsets by type, as fractions of face width and height, read by
     * getFacePoint.
     */
    private Map<Integer, PointF> pointOffsets = new HashMap<>();

    /**
     * Ratio that fits faceBitmap inside the canvas while keeping its aspect; faceBitmap is already
     * fitted to the view, so for a canvas of the view's size the result is about 1.
     */
    public double computeFitScale(Canvas canvas) {
        int viewWidth = canvas.getWidth();
        int viewHeight = canvas.getHeight();
        int srcWidth = faceBitmap.getWidth();
        int srcHeight = faceBitmap.getHeight();

        double scale = Math.min((double) viewWidth / (double) srcWidth, (double) viewHeight / (double) srcHeight);

        return scale;
    }

    Paint bitmapPaint = new Paint();


    /**
     * Chooses ONE face: the one nearest, by Manhattan distance, to the centre of the photo.
     */
    private Face getCenterFace() {
        Face result = null;
        float centerX = faceBitmap.getWidth() / 2.0f;
        float centerY = faceBitmap.getHeight() / 2.0f;
        // The first entry is taken without a check and starts the comparison.
        for (int index = 0; index < mFaces.size(); index++) {
            Face face = mFaces.valueAt(index);
            if (result != null) {
                if (face == null) {
                    continue;
                }
                float faceX = face.getPosition().x + face.getWidth() / 2.0f;
                float faceY = face.getPosition().y + face.getHeight() / 2.0f;
                float resultX = result.getPosition().x + result.getWidth() / 2.0f;
                float resultY = result.getPosition().y + result.getHeight() / 2.0f;
                // Example: photo centre (500, 750). A face centred at (520, 700) scores 70 and one
                // at (400, 760) scores 110, so the first is kept. Ties keep the earlier face, and
                // an empty set returns null.
                if (!(Math.abs(faceX - centerX) + Math.abs(faceY - centerY)
                        < Math.abs(resultX - centerX) + Math.abs(resultY - centerY))) {
                    continue;
                }
            }
            result = face;
        }
        return result;
    }

    /**
     * Places the stickers on the detected face, once.
     *
     * @param canvas
     * @param scale fit scale of the photo in the view
     */
    private void detectFaces(Canvas canvas, double scale) {

        // Runs once per pending flag, on the first draw after the photo and faces exist, so later
        // draws do not place the stickers again.
        if (detectPending) {
            Face centerFace = getCenterFace();
            // Narrows mFaces to the chosen face at key 0, so layoutFace(0) and later update calls
            // see only that face.
            mFaces.clear();
            if (centerFace != null){
                mFaces.put(0, centerFace); // keep only the chosen face
            }
            for( int pos=0; pos < mFaces.size(); pos++) {
                layoutFace(pos);
            }

            // shown once when no face was found
            if (mFaces.size() == 0)
            {
               // The cast requires the view's context to be an Activity.
               new MessageDialog((Activity) context, context.getString(R.string.recoqnitionFailed)).show();
            }

            detectPending = false;

        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (faceBitmap != null) {
            // Centring offsets: a 1080 by 1920 canvas with a 1080 by 1620 photo gives offsetX 0
            // and offsetY 150. They are set before detectFaces so that placement during the same
            // draw uses them.
            offsetX = (int) ((canvas.getWidth() - faceBitmap.getWidth()) * 0.50f);
            offsetY = (int) ((canvas.getHeight() - faceBitmap.getHeight()) * 0.50f);
            canvas.drawBitmap(faceBitmap, offsetX, offsetY, bitmapPaint);
        }

        if(faceBitmap != null && mFaces != null) {
            this.detectFaces(canvas, this.computeFitScale(canvas));
        }

        // Stickers are drawn after the photo, in list order, so later ones cover earlier ones.
        if(stickers != null){
            int stickerLength = stickers.size();
            for(int index = 0; index < stickerLength; ++index){
                stickers.get(index).draw(canvas);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // All touch handling, both selection and transform, goes through the TouchController,
        // which calls back into the listener methods above.
        return touchController.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Builds an off-screen bitmap and canvas at the view's new size.
        if(needsCanvas) {
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(canvasBitmap);
            needsCanvas = false;
        }
    }

    /**
     * Walks from the end of the list, the top of the drawing order, so the visible sticker under
     * the point wins; returns null when no sticker has an opaque pixel there.
     */
    public Sticker findStickerAt(TouchController.TouchEvent touchPoint)
    {
        int stickerLength = stickers.size();
        float x = touchPoint.getX(); float y =  touchPoint.getY();

        //find selected sticker
        //iterate backwards
        for(int index = stickerLength - 1; index >= 0; --index)
        {
            Sticker sticker = stickers.get(index);
            if(sticker.hitTest(x, y))
                return sticker;
        }

        return null;
    }

    /**
     * Finds the selected sticker by id; returns null when nothing is selected or the sticker is no
     * longer in the list.
     */
    public Sticker getSelectedImage() {

        for(Sticker sticker : stickers) {
            if(sticker.stickerId == selectedIndex)
                return sticker;
        }

        return null;
    }

    /**
     * Records the touch. For a hit sticker it notifies the listener, moves the sticker to the end
     * of the list so it draws on top and is hit first, and copies its transform into the shared
     * fields so that a rejected move reverts to it. A null sticker only records the touch and
     * redraws; it does not clear the selection.
     */
    public void selectStickerItem(Sticker sticker, TouchController.TouchEvent event)
    {
        touchState.copyFrom(event);

        //find selected sticker
        if(sticker != null)
        {
            selectedIndex = sticker.stickerId;
            if(listener != null)
                listener.onStickerSelected(selectedIndex, sticker.type);

            stickers.remove(sticker);
            stickers.add(sticker);

            posX = sticker.getCenterX();
            posY = sticker.getCenterY();
            scaleX = sticker.getScaleX();
            scaleY =sticker.getScaleY();
            rotation = sticker.getRotation();

            hasSelection = true;
        }

        invalidate();
    }

    /**
     * Returns the topmost sticker, or null for an empty list.
     */
    public Sticker getLastImage() {
        Sticker image = null;
        if (stickers.size() > 0)
            image = stickers.get(stickers.size() - 1);
         return image;
    }


    /**
     * Fills the callback with the sticker's centre and scale, and with its rotation when bit 1 is
     * set. With the default flags only the uniform scale is enabled, reported as the mean: x 0.4
     * and y 0.6 give 0.5.
     */
    public void reportStickerTransform(Sticker sticker, TouchController.TransformCallback callback)
    {
        callback.set(sticker.getCenterX(), sticker.getCenterY(),
                (transformFlags & 2) == 0, (sticker.getScaleX()+sticker.getScaleY())/2,
                (transformFlags & 2) != 0, sticker.getScaleX(), sticker.getScaleY(),
                (transformFlags & 1) != 0, sticker.getRotation());
    }

    /**
     * Redraws only when setTransform accepts; a refused change returns false after the sticker has
     * been reset to the shared transform.
     */
    public boolean transformStickerTouch(Sticker sticker, TouchController.TransformCallback callback, TouchController.TouchEvent event)
    {
        touchState.copyFrom(event);

        boolean updated = sticker.applyTransform(callback);
        if(updated)
            invalidate();

        return updated;
    }

    /**
     * Always returns true. The sticker is added before setInitialBitmap runs, so a pending
     * placement applies to this newest sticker.
     */
    public boolean addSticker(Bitmap bitmap, int type, Object tag) {

        idCounter++;

        stickers.add(new Sticker(idCounter, bitmap, 0, context.getResources(), type, tag));

        stickers.get(stickers.size() - 1).setInitialBitmap(bitmap);
        invalidate();

        return true;
    }

    /**
     * Resets the selected id and the static selection flag and tells the listener, with id -1 and
     * type -1; the sticker order is left as it is.
     */
    public void clearSelection() {
        selectedIndex = -1;
        if (listener != null)
            listener.onStickerSelected(selectedIndex, -1);

        hasSelection = false;

        invalidate();
    }
}

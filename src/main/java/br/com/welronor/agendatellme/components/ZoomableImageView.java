/*
 * Shows an image fitted and centered in the view, then lets the user pinch-zoom and drag it by
 * editing one shared Matrix that is pushed to the view as its image matrix. onMeasure resets that
 * matrix to the fit-and-center transform, sets saveScale back to 1 and recomputes the pan limits
 * right and bottom. ScaleListener multiplies saveScale and clamps it to minScale..maxScale, while
 * the touch listener feeds every event to the scale detector before handling drags and taps. The
 * fit scale in onMeasure is derived from bmWidth and bmHeight, so it depends on an image having
 * been set through setImageBitmap or setImageDrawable.
 */
package br.com.welronor.agendatellme.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("UnusedDeclaration")
public class ZoomableImageView extends AppCompatImageView {

    /**
     * Single transform shared by onMeasure, the touch listener and ScaleListener; each change only
     * shows after setImageMatrix.
     */
    Matrix matrix = new Matrix();
    Context context;

    /**
     * Scratch buffer of the nine matrix entries, refilled before reading the current translation.
     */
    float[] matrixValues;

    //
    // Scale stuff
    //
    float saveScale = 1f;
    /**
     * Bounds for saveScale, which is zoom relative to the fitted size, so 1 means fitted.
     */
    float minScale = 1f;
    float maxScale = 4f;
    /**
     * Displayed image size at the fit scale, set in onMeasure.
     */
    float origWidth;
    float origHeight;
    /**
     * Intrinsic size of the current image, read by onMeasure to compute the fit scale.
     */
    float bmWidth;
    float bmHeight;
    ScaleGestureDetector mScaleDetector;

    //
    // Drag stuff
    //
    float redundantXSpace;
    /**
     * Margin left on each side after centering the fitted image, i.e. half the unused space.
     */
    float redundantYSpace;
    /**
     * Previous touch point; drag deltas are measured from it.
     */
    PointF last = new PointF();
    /**
     * Largest leftward and upward translation allowed, so x stays within [-right, 0] and y within
     * [-bottom, 0].
     */
    float right;
    float bottom;
    @ZoomableImageViewModes
    int mode = NONE;

    /**
     * CLICK is never assigned to mode; ACTION_UP uses it as a pixel tolerance for taps.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int CLICK = 3;

    float width;
    float height;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ZoomableImageViewModes{
    }

    /**
     * Position of the first touch, compared at ACTION_UP to detect a tap.
     */
    PointF start = new PointF();

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // onMeasure replaces this with setScale before the image is shown fitted.
        matrix.setTranslate(1f, 1f);


        matrixValues = new float[9];
        setImageMatrix(matrix);
        // MATRIX scale type makes the view draw with the image matrix set above.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener((v, event) -> {
            // The detector runs first so onScale can update saveScale and the matrix before the
            // move logic reads them.
            mScaleDetector.onTouchEvent(event);
            matrix.getValues(matrixValues);
            float x = matrixValues[Matrix.MTRANS_X];
            float y = matrixValues[Matrix.MTRANS_Y];
            PointF curr = new PointF(event.getX(), event.getY());

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    last.set(event.getX(), event.getY());
                    start.set(last);
                    mode = DRAG;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    last.set(event.getX(), event.getY());
                    start.set(last);
                    mode = ZOOM;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Dragging is only allowed when zoomed past the fitted size, so a fitted image
                    // cannot be moved.
                    if (mode == ZOOM || (mode == DRAG && saveScale > minScale)) {
                        float deltaX = curr.x - last.x;
                        float deltaY = curr.y - last.y;
                        float scaleWidth = Math.round(origWidth * saveScale);
                        float scaleHeight = Math.round(origHeight * saveScale);
                        // When the scaled width is narrower than the view, horizontal movement is
                        // dropped and only y is clamped; e.g. y=-50, bottom=100, deltaY=-80 gives
                        // -130, below -100, so deltaY becomes -50 and y lands at -100.
                        if (scaleWidth < width) {
                            deltaX = 0;
                            if (y + deltaY > 0)
                                deltaY = -y;
                            else if (y + deltaY < -bottom)
                                deltaY = -(y + bottom);
                        } else if (scaleHeight < height) {
                            deltaY = 0;
                            if (x + deltaX > 0)
                                deltaX = -x;
                            else if (x + deltaX < -right)
                                deltaX = -(x + right);
                        } else {
                            // Image exceeds the view on both axes, so both translations are
                            // clamped to keep edges from pulling inside the view.
                            if (x + deltaX > 0)
                                deltaX = -x;
                            else if (x + deltaX < -right)
                                deltaX = -(x + right);

                            if (y + deltaY > 0)
                                deltaY = -y;
                            else if (y + deltaY < -bottom)
                                deltaY = -(y + bottom);
                        }
                        matrix.postTranslate(deltaX, deltaY);
                        // last is updated only after a move is applied, so the next delta is
                        // measured from the new position.
                        last.set(curr.x, curr.y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    // A release within 3 pixels of the down point on both axes counts as a tap and
                    // calls performClick.
                    int xDiff = (int) Math.abs(curr.x - start.x);
                    int yDiff = (int) Math.abs(curr.y - start.y);
                    if (xDiff < CLICK && yDiff < CLICK)
                        performClick();
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
            }

            // The matrix is pushed and the view redrawn after every event, whatever its type.
            setImageMatrix(matrix);
            invalidate();
            // Returning true consumes the whole gesture, so later move and up events keep arriving
            // here.
            return true; // indicate event was handled
        });

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bmWidth = bm.getWidth();
        bmHeight = bm.getHeight();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null)
        {
            // Drawables report intrinsic dimensions; when the drawable is null, the previous sizes
            // stay in place.
            bmWidth = drawable.getIntrinsicWidth();
            bmHeight = drawable.getIntrinsicHeight();
        }
    }

    /**
     * Takes effect at the next scale step, when onScale clamps against maxScale.
     */
    public void setMaxZoom(float maxZoom)
    {
        maxScale = maxZoom;
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        //Fit to screen.
        float scale;
        // Picks the smaller ratio so the whole image fits; e.g. a 1080x1920 view and a 2160x1080
        // bitmap give 0.5 and about 1.78, so scale is 0.5 and the image shows at 1080x540.
        float scaleX =  width / bmWidth;
        float scaleY = height / bmHeight;
        scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Any zoom is discarded on re-measure because the matrix was just rebuilt at the fit
        // scale.
        saveScale = 1f;

        // Center the image
        redundantYSpace = height - (scale * bmHeight) ;
        redundantXSpace = width - (scale * bmWidth);
        redundantYSpace /= 2f;
        redundantXSpace /= 2f;

        matrix.postTranslate(redundantXSpace, redundantYSpace);

        origWidth = width - 2 * redundantXSpace;
        origHeight = height - 2 * redundantYSpace;
        // This reduces to origWidth * saveScale - width; for origWidth 1080 at saveScale 2 that is
        // 1080, so x may range from -1080 to 0.
        right = width * saveScale - width - (2 * redundantXSpace * saveScale);
        bottom = height * saveScale - height - (2 * redundantYSpace * saveScale);
        setImageMatrix(matrix);
    }

    /**
     * Turns pinch gestures into scale changes on the shared matrix.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Switches to ZOOM so the touch listener treats the ongoing moves as part of a pinch.
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            final float origScale = saveScale;
            saveScale *= scaleFactor;
            // The applied factor is recomputed so saveScale lands exactly on the bound; e.g.
            // saveScale 3.5 with factor 1.5 would be 5.25, so saveScale becomes 4 and the factor
            // 4/3.5, about 1.14.
            if (saveScale > maxScale) {
                saveScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (saveScale < minScale) {
                saveScale = minScale;
                scaleFactor = minScale / origScale;
            }

            // The pan limits grow and shrink with zoom and must be updated before the clamping
            // below.
            right = width * saveScale - width - (2 * redundantXSpace * saveScale);
            bottom = height * saveScale - height - (2 * redundantYSpace * saveScale);
            // While the image still fits on at least one axis, it scales about the view center so
            // it stays centered there.
            if (origWidth * saveScale <= width || origHeight * saveScale <= height) {
                matrix.postScale(scaleFactor, scaleFactor, width / 2f, height / 2f);
                // Shrinking can leave the image past its limits; when the width fits, only y is
                // pulled back, otherwise only x.
                if (scaleFactor < 1) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if (scaleFactor < 1) {
                        if (Math.round(origWidth * saveScale) < width) {
                            if (y < -bottom)
                                matrix.postTranslate(0, -(y + bottom));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -right)
                                matrix.postTranslate(-(x + right), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                // Once larger than the view on both axes, it scales about the fingers' focus
                // point.
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];

                // Zooming out about the focus can open a gap at an edge, so both axes are pulled
                // back within their limits.
                if (scaleFactor < 1) {
                    if (x < -right)
                        matrix.postTranslate(-(x + right), 0);
                    else if (x > 0)
                        matrix.postTranslate(-x, 0);
                    if (y < -bottom)
                        matrix.postTranslate(0, -(y + bottom));
                    else if (y > 0)
                        matrix.postTranslate(0, -y);
                }
            }
            return true;

        }
    }

}

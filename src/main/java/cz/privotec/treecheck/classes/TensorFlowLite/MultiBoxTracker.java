package cz.privotec.treecheck.classes.TensorFlowLite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import stubs.detector.TrunkDetector;

/**
 * Keeps the detector's latest boxes, draws them over the camera preview and tells the listener
 * about them on the UI thread. Boxes are in the pixels of the upright frame the detector saw.
 */
public class MultiBoxTracker {

    /** A box narrower than this share of the picture width is too far away to measure. */
    public static final float MIN_WIDTH_RATIO = 0.15f;

    public interface OnDrawnListener {
        void onDrawn(List<TrackedRecognition> results, Matrix transform);
    }

    public static class TrackedRecognition {
        public final RectF location;
        /** The box's width as a share of the picture's width. */
        public final float boundingBoxImageWidthRatio;

        TrackedRecognition(TrunkDetector.Recognition recognition, int frameWidth) {
            location = new RectF(recognition.location);
            // The ratio uses the width from the last setFrameConfiguration. A 96 px box in a 480
            // px frame gives 0.2, which is enough.
            boundingBoxImageWidthRatio = location.width() / frameWidth;
        }

        public boolean isWidthEnough() {
            return boundingBoxImageWidthRatio >= MIN_WIDTH_RATIO;
        }
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final OnDrawnListener listener;
    private final Paint boxPaint = new Paint();
    private List<TrackedRecognition> trackedObjects = new ArrayList<>();
    /**
     * The size starts at 1, so frameToCanvas never divides by zero before the first configuration.
     */
    private int frameWidth = 1, frameHeight = 1;
    private int canvasWidth, canvasHeight;

    public MultiBoxTracker(OnDrawnListener listener) {
        this.listener = listener;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(8);
    }

    public synchronized void setFrameConfiguration(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /** Takes the boxes of one frame (any thread); the listener hears of them on the UI thread. */
    public void trackResults(List<TrunkDetector.Recognition> results) {
        // A new list is built and never changed afterwards, so draw and the posted listener call
        // share it without copying.
        final List<TrackedRecognition> tracked = new ArrayList<>();
        synchronized (this) {
            for (TrunkDetector.Recognition result : results) {
                tracked.add(new TrackedRecognition(result, frameWidth));
            }
            trackedObjects = tracked;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The matrix uses the canvas size from the last draw; before the first draw it is
                // the identity.
                listener.onDrawn(tracked, frameToCanvas());
            }
        });
    }

    /** Forgets the boxes, also those not yet told, e.g. when the screen moves to another step. */
    public synchronized void clear() {
        trackedObjects = new ArrayList<>();
        // The handler belongs to this tracker, so this removes only its own pending onDrawn calls.
        uiHandler.removeCallbacksAndMessages(null);
    }

    public synchronized void draw(Canvas canvas) {
        // The canvas size is kept for the transform handed to the listener.
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        Matrix matrix = frameToCanvas();
        for (TrackedRecognition recognition : trackedObjects) {
            RectF box = new RectF(recognition.location);
            matrix.mapRect(box);
            boxPaint.setColor(recognition.isWidthEnough() ? Color.GREEN : Color.parseColor("#21B3C0"));
            canvas.drawRect(box, boxPaint);
        }
    }

    /** Scales the frame to fill the canvas (as the preview does), centred. */
    private synchronized Matrix frameToCanvas() {
        Matrix matrix = new Matrix();
        if (canvasWidth > 0 && canvasHeight > 0) {
            // The larger scale fills the canvas and crops, as the preview does. A 480x640 frame on
            // a 1080x1920 canvas scales by 3, with x shifted (1080-1440)/2 = -180.
            float scale = Math.max(canvasWidth / (float) frameWidth, canvasHeight / (float) frameHeight);
            matrix.postScale(scale, scale);
            matrix.postTranslate((canvasWidth - frameWidth * scale) / 2, (canvasHeight - frameHeight * scale) / 2);
        }
        return matrix;
    }
}

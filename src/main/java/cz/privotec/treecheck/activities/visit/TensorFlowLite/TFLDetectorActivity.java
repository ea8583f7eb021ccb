package cz.privotec.treecheck.activities.visit.TensorFlowLite;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.visit.BaseVisitActivity;
import cz.privotec.treecheck.classes.TensorFlowLite.MultiBoxTracker;

import java.util.ArrayList;
import java.util.List;

import stubs.detector.TrunkDetector;

/**
 * Camera screen with the trunk detector: shows the preview, runs the detector on the preview
 * frames while recognition is on (off the UI thread, one frame at a time), draws the boxes it
 * finds and hands them to onDrawn on the UI thread.
 */
public class TFLDetectorActivity extends BaseVisitActivity implements Camera.PreviewCallback, MultiBoxTracker.OnDrawnListener {

    private static final float MIN_CONFIDENCE = 0.5f;

    protected TFLBaseCameraConnectionFragment cameraFragment;

    private final TrunkDetector detector = new TrunkDetector();
    private MultiBoxTracker tracker;
    private View trackingOverlay;
    private HandlerThread inferenceThread;
    private Handler inferenceHandler;
    private volatile boolean recognitionEnabled = false;
    private volatile boolean computing = false;
    private byte[] frame;
    private int frameWidth, frameHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tfl_activity_camera);
        tracker = new MultiBoxTracker(this);
        super.onCreate(savedInstanceState);

        trackingOverlay = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                tracker.draw(canvas);
            }
        };
        ((ViewGroup) findViewById(R.id.tracking_overlay)).addView(trackingOverlay);

        Dexter.withContext(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        cameraFragment = new TFLCameraConnectionFragment();
                        getFragmentManager().beginTransaction().replace(R.id.camera_container, cameraFragment).commit();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        showGlobalError(R.string.visit_camera_permission_error, true);
                        finish();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inferenceThread = new HandlerThread("inference");
        inferenceThread.start();
        inferenceHandler = new Handler(inferenceThread.getLooper());
    }

    @Override
    protected void onPause() {
        inferenceThread.quitSafely();
        inferenceThread = null;
        inferenceHandler = null;
        super.onPause();
    }

    /** Turns recognition on or off and forgets the boxes found so far. */
    protected void resetRecognized(boolean enabled) {
        recognitionEnabled = enabled;
        tracker.clear();
        trackingOverlay.postInvalidate();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (frameWidth == 0) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
        }
        frame = data;
        processImage();
    }

    /** Runs the detector on the latest preview frame unless it is still busy with one. */
    protected void processImage() {
        if (!recognitionEnabled || computing || inferenceHandler == null || frame == null) {
            return;
        }
        computing = true;
        final byte[] data = frame;
        final int width = frameWidth, height = frameHeight;
        final int rotation = TFLBaseCameraConnectionFragment.ORIENTATIONS.get(getWindowManager().getDefaultDisplay().getRotation());
        inferenceHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap upright = uprightBitmap(data, width, height, rotation);
                List<TrunkDetector.Recognition> results = new ArrayList<>();
                for (TrunkDetector.Recognition result : detector.recognizeImage(upright)) {
                    if (result.confidence >= MIN_CONFIDENCE) {
                        results.add(result);
                    }
                }
                if (recognitionEnabled) {
                    tracker.setFrameConfiguration(upright.getWidth(), upright.getHeight());
                    tracker.trackResults(results);
                }
                computing = false;
                trackingOverlay.postInvalidate();
            }
        });
    }

    @Override
    public void onDrawn(List<MultiBoxTracker.TrackedRecognition> results, Matrix transform) {
    }

    /** An NV21 preview frame as an ARGB bitmap, turned by rotation degrees as the picture is. */
    private static Bitmap uprightBitmap(byte[] nv21, int width, int height, int rotation) {
        boolean turned = rotation == 90 || rotation == 270;
        int outWidth = turned ? height : width, outHeight = turned ? width : height;
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(luma + 1.402f * v), g = clamp(luma - 0.344f * u - 0.714f * v), b = clamp(luma + 1.772f * u);
                int outX = rotation == 90 ? height - 1 - y : rotation == 180 ? width - 1 - x : rotation == 270 ? y : x;
                int outY = rotation == 90 ? x : rotation == 180 ? height - 1 - y : rotation == 270 ? width - 1 - x : y;
                argb[outY * outWidth + outX] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}

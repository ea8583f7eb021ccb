package cz.privotec.treecheck.activities.visit.TensorFlowLite;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.privotec.treecheck.classes.TensorFlowLite.AutoFitTextureView;

import java.io.IOException;
import java.util.List;

/**
 * The back camera through the platform camera API: shows the preview, hands each preview frame to
 * the activity (a Camera.PreviewCallback) and takes JPEG pictures for saveImage, with the field of
 * view across the saved picture's width and the focus distance read from the camera's parameters.
 */
public class TFLCameraConnectionFragment extends TFLBaseCameraConnectionFragment {

    /**
     * The preview takes the supported size whose width is nearest to this; heights are not
     * compared.
     */
    private static final int DESIRED_PREVIEW_WIDTH = 640;

    private Camera camera;
    private AutoFitTextureView textureView;

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            showPreviewOn(texture);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the texture itself; the camera is
            // released in onPause, not here.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textureView = new AutoFitTextureView(getActivity());
        // The preview fills the screen and is centred, as the tracker draws its boxes.
        textureView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera opens and starts its preview before the surface exists; showPreviewOn
        // attaches the surface now or once the listener hears it is available.
        openCamera();
        if (textureView.isAvailable()) {
            showPreviewOn(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            // The frame callback is cleared before stopping and releasing, so no frame reaches the
            // activity from a released camera. A null camera then makes takePicture report failure
            // and the picture callback skip the restart.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    /**
     * Opens the back camera and starts its preview; the frames go to the activity. The preview
     * surface may come later (the camera API allows setting it once after the start).
     */
    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop ends at the first back camera that opens; if opening one throws, the next back
        // camera is tried.
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    // The camera may be in use by another app. Then there is no preview and no picture.
                    e.printStackTrace();
                }
            }
        }
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // The supported list may be null; the camera's own focus mode stays if continuous picture
        // focus is missing.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // The preview takes the supported size nearest to the detector's usual frame width.
        Camera.Size preview = parameters.getPreviewSize();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // The comparison is strict, so on a tie the earlier size wins. For example, widths
            // 1280, 800 and 640 give 640.
            if (Math.abs(size.width - DESIRED_PREVIEW_WIDTH) < Math.abs(preview.width - DESIRED_PREVIEW_WIDTH)) {
                preview = size;
            }
        }
        parameters.setPreviewSize(preview.width, preview.height);
        // Parameters are applied before startPreview, because the preview size cannot change while
        // the preview runs.
        camera.setParameters(parameters);
        // The preview is turned as the pictures are saved.
        int rotation = ORIENTATIONS.get(getDeviceRotation());
        camera.setDisplayOrientation(rotation);
        // A quarter turn swaps the sides. A 640x480 preview at 90 degrees gives a ratio of 480 by
        // 640.
        textureView.setAspectRatio(rotation % 180 == 0 ? preview.width : preview.height,
                rotation % 180 == 0 ? preview.height : preview.width);
        // The hosting activity must implement Camera.PreviewCallback, or this cast throws.
        camera.setPreviewCallback((Camera.PreviewCallback) getActivity());
        camera.startPreview();
    }

    private void showPreviewOn(SurfaceTexture texture) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(texture);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void takePicture() {
        if (camera == null) {
            if (saveListener != null) {
                saveListener.saveFailed(new Throwable("no camera"));
            }
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The picture is saved turned by the device's rotation. When that is a quarter turn, the
        // picture's width is the sensor's height.
        boolean turned = ORIENTATIONS.get(getDeviceRotation()) % 180 != 0;
        setHorizontalFOV(turned ? parameters.getVerticalViewAngle() : parameters.getHorizontalViewAngle(), true);
        // getFocusDistances needs an array of exactly three: near, optimal and far.
        float[] distances = new float[3];
        parameters.getFocusDistances(distances);
        setFocusDistance(distances[Camera.Parameters.FOCUS_DISTANCE_OPTIMAL_INDEX], false);
        // Only the JPEG callback is given. The shutter and raw stages get none.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                // The preview stops for a picture, so it is started again.
                if (camera != null) {
                    camera.startPreview();
                }
                // The preview is restarted before saving, so frames resume while the picture is
                // written.
                saveImage(data, true);
            }
        });
    }
}

// Stand-in for the device's back camera (the host has none; Robolectric's own camera hands back
// empty pictures): a Robolectric shadow of android.hardware.Camera that looks at a scene, a tree
// trunk of a given width at a given distance between sky and grass, and gives its preview frames
// (NV21, about 15 a second on the opener's Looper while previewing) and its pictures as real JPEGs.
// The lens' view angles and the focus distance are in the camera's parameters. Registered for the
// tests and the start command in src/test/resources/robolectric.properties.
package stubs.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    static final float HORIZONTAL_ANGLE = 62.5f, VERTICAL_ANGLE = 48.6f;   // degrees, across the sensor's long and short side
    static final int SENSOR_ORIENTATION = 90;
    static final long FRAME_MS = 66;

    private static float trunkCm = 45, metres = 2;

    @RealObject private Camera camera;
    private Camera.PreviewCallback callback;
    private Handler handler;
    private boolean running;

    /** Points the camera at a trunk of this width (0: no trunk) at this distance. */
    public static void pointAt(float trunkWidthCm, float distanceMetres) {
        trunkCm = trunkWidthCm;
        metres = distanceMetres;
    }

    @Resetter
    public static void reset() {
        pointAt(45, 2);
    }

    @Implementation
    protected static int getNumberOfCameras() {
        // Always one camera, whatever the host; a device reports how many it has.
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        // Any id gets the back camera's info; on a device an unknown id makes getCameraInfo throw
        // a RuntimeException.
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = SENSOR_ORIENTATION;
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters p = super.getParameters();
        if (p.get("vertical-view-angle") == null) {
            p.unflatten(p.flatten() + ";preview-size-values=640x480,320x240;picture-size-values=1280x960"
                    + ";focus-mode-values=auto,continuous-picture;focus-mode=auto"
                    + ";horizontal-view-angle=" + HORIZONTAL_ANGLE + ";vertical-view-angle=" + VERTICAL_ANGLE);
        }
        // the lens is focused on the trunk
        p.set("focus-distances", (metres * 0.8f) + "," + metres + "," + (metres * 1.25f));
        return p;
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        callback = cb;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        if (!running) {
            running = true;
            handler().postDelayed(this::frame, FRAME_MS);
        }
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        running = false;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        running = false;
    }

    /** The shot ends the preview; the JPEG comes on the opener's Looper as on a device. */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        stopPreview();
        if (shutter != null) {
            // The shutter callback runs at once, inside takePicture; a device calls it later, on
            // the opener's Looper.
            shutter.onShutter();
        }
        Camera.Size size = getParameters().getPictureSize();
        final byte[] picture = jpeg(size.width, size.height);
        handler().post(() -> {
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, camera);
            }
        });
    }

    private void frame() {
        if (!running) {
            return;
        }
        if (callback != null) {
            Camera.Size size = getParameters().getPreviewSize();
            callback.onPreviewFrame(nv21(size.width, size.height), camera);
        }
        handler().postDelayed(this::frame, FRAME_MS);
    }

    /** Callbacks come on the Looper of the thread that uses the camera. */
    private Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * The scene's colour at a point of the sensor (w x h, landscape): turned upright, the trunk is a
     * vertical band in the middle, as wide against the picture as the trunk against what the
     * vertical view angle spans at its distance (half: half that share).
     */
    private static int scene(int x, int y, int w, int h, float half) {
        float across = (h - 1 - y + 0.5f) / h;   // 0..1 from the upright picture's left edge
        float down = (x + 0.5f) / w;             // 0..1 from its top
        if (Math.abs(across - 0.5f) < half && down > 0.1f) {
            return 0x5d4037 + (((x * 7 + y * 13) % 9) << 16);          // bark
        }
        return down < 0.55f ? 0x90caf9 : 0x66bb6a;                     // sky, grass
    }

    private static float half() {
        return (float) (trunkCm / 100f / (2 * metres * Math.tan(Math.toRadians(VERTICAL_ANGLE / 2))) / 2);
    }

    private static byte[] nv21(int w, int h) {
        byte[] out = new byte[w * h * 3 / 2];
        float half = half();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = scene(x, y, w, h, half), r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                out[y * w + x] = (byte) clamp(0.299f * r + 0.587f * g + 0.114f * b);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int uv = w * h + (y >> 1) * w + x;
                    out[uv] = (byte) clamp(0.5f * r - 0.4187f * g - 0.0813f * b + 128);
                    out[uv + 1] = (byte) clamp(-0.1687f * r - 0.3313f * g + 0.5f * b + 128);
                }
            }
        }
        return out;
    }

    private static byte[] jpeg(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        float half = half();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, scene(x, y, w, h, half));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}

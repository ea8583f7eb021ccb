/*
 * Turns captured JPEG bytes into a saved image file and holds two camera settings for subclasses.
 * saveImage decodes the bytes, caps the bitmap at 800×800 with resizeImage, can rotate it by the
 * display rotation through ORIENTATIONS, writes it to the activity's files directory and reports
 * the outcome to saveListener. The same listener also hears about field-of-view and focus-distance
 * changes.
 */
package cz.privotec.treecheck.activities.visit.TensorFlowLite;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.Surface;

import cz.privotec.treecheck.classes.TensorFlowLite.AutoFitTextureView;

import java.io.File;
import java.io.FileOutputStream;

public class TFLBaseCameraConnectionFragment extends Fragment {

    /**
     * Conversion from screen rotation to JPEG orientation.
     */
    protected static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        // Keys are the display rotation constants from getDeviceRotation and values are degrees
        // passed to rotate, so a display at ROTATION_0 turns the image by 90.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }


    /**
     * Both stay null until a setter runs, so callers of the getters must handle null.
     */
    private Float horizontalFOV = null;
    private Float focusDistance = null;

    /**
     * May be null; every callback site checks it first, so with no listener nothing is reported.
     */
    public OnSaveImageListener saveListener;

    protected void saveImage(byte[] data, boolean needRotateData) {

        // When the data can't be decoded, the listener is told that the save failed.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {

            // Scaling comes before rotation, so a 4000×3000 frame becomes 800×600 and then, turned
            // by 90, 600×800.
            bitmap = resizeImage(bitmap, 800, 800);

            if (bitmap != null) {
                if (needRotateData) {
                    bitmap = rotateImageByDeviceOrientation(bitmap);
                }

                if (bitmap != null) {
                    try {
                        // The name is the current time in milliseconds, so two saves in the same
                        // millisecond write the same file.
                        File imageFile = new File(getActivity().getFilesDir(), System.currentTimeMillis() + ".jpg");
                        FileOutputStream output = new FileOutputStream(imageFile);

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                        output.flush();
                        output.close();

                        // The stream is closed before this call, and the size reported is that of
                        // the scaled and rotated bitmap.
                        if (saveListener != null)
                            saveListener.imageSaved(imageFile, bitmap.getWidth(), bitmap.getHeight());

                        return;
                    } catch (Throwable ex) {
                        ex.printStackTrace();

                        if (saveListener != null)
                            saveListener.saveFailed(ex);

                        return;
                    }
                }
            }
        }

        // Reached when decoding, resizing or rotating gave null.
        if(saveListener != null)
            saveListener.saveFailed(new Throwable("unknown error"));
    }


    public void takePicture() {

    }

    public Float getHorizontalFOV() {
        return horizontalFOV;
    }

    public Float getFocusDistance() {
        return focusDistance;
    }

    /**
     * With notify false the value is stored silently; otherwise onSetFov runs after storing, so
     * the listener can read the new value back.
     */
    public void setHorizontalFOV(Float horizontalFOV, boolean notify) {
        this.horizontalFOV = horizontalFOV;

        if (notify) {
            if (saveListener != null) {
                saveListener.onSetFov();
            }
        }
    }

    public void setFocusDistance(Float focusDistance, boolean notify) {
        this.focusDistance = focusDistance;

        if (notify) {
            if (saveListener != null) {
                saveListener.onSetFocusDistance();
            }
        }
    }

    public Rect getFocusCenterRect(AutoFitTextureView textureView) {
        // The square reaches 30% of the shorter side each way from the centre; for a 1080×1920
        // view, size is 324 and the rect is (216, 636, 864, 1284).
        int size = (int) (float) (Math.min(textureView.getWidth(), textureView.getHeight()) * .3);

        return new Rect(
                (textureView.getWidth() / 2) - size,
                (textureView.getHeight() / 2) - size,
                (textureView.getWidth() / 2) + size,
                (textureView.getHeight() / 2) + size
        );
    }

    protected int getDeviceRotation() {
        return getActivity().getWindowManager().getDefaultDisplay().getRotation();
    }

    private Bitmap rotateImageByDeviceOrientation(Bitmap origin) {
        return rotate(origin, ORIENTATIONS.get(getDeviceRotation()));
    }

    public static Bitmap rotate(Bitmap origin, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The new bitmap takes the rotated bounds, so width and height swap for 90 or 270 degrees.
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }

    public static Bitmap resizeImage(Bitmap original, int maxWidth, int maxHeight) {

        // Non-positive limits return the original unchanged.
        if (maxHeight > 0 && maxWidth > 0) {
            int width = original.getWidth();
            int height = original.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // Both sides must be under the limits to skip scaling; a 500×1000 bitmap is still
            // scaled, to 400×800.
            if (width < maxWidth && height < maxHeight) {
                return original;
            }


            // The side that hits its limit first stays at it: 3000×4000 has ratio 0.75 below 1.0,
            // so width is 800 × 0.75 = 600.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            return Bitmap.createScaledBitmap(original, finalWidth, finalHeight, true);
        } else {
            return original;
        }
    }

    public interface OnSaveImageListener {

        void imageSaved(File file, int width, int height);

        void saveFailed(Throwable exception);

        void onSetFov();

        void onSetFocusDistance();
    }

}

// Stand-in for the app's trunk detector, a TensorFlow Lite object detection model (neither the model
// nor its runtime can be had here): finds tree trunks in a picture from its pixels, as upright bands
// of dark bark-coloured columns, and answers like a detector: boxes with a confidence.
package stubs.detector;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class TrunkDetector {

    /** One box found: its place in the picture's pixels and how sure the detector is. */
    public static class Recognition {
        public final float confidence;
        public final RectF location;

        public Recognition(float confidence, RectF location) {
            this.confidence = confidence;
            this.location = location;
        }
    }

    private static final float COLUMN_SHARE = 0.6f;   // share of bark pixels that makes a column trunk-like
    private static final float MIN_WIDTH = 0.02f;     // narrowest box, as a share of the picture width

    /** Boxes of the upright trunks in the picture, most certain first. */
    public List<Recognition> recognizeImage(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        float[] share = new float[w];
        for (int x = 0; x < w; x++) {
            int bark = 0;
            for (int y = 0; y < h; y++) {
                if (isBark(px[y * w + x])) bark++;
            }
            share[x] = bark / (float) h;
        }
        List<Recognition> found = new ArrayList<>();
        int x = 0;
        while (x < w) {
            if (share[x] < COLUMN_SHARE) {
                x++;
                continue;
            }
            int left = x;
            float sum = 0;
            while (x < w && share[x] >= COLUMN_SHARE) sum += share[x++];
            int right = x;
            if (right - left >= Math.max(1, MIN_WIDTH * w)) {
                int top = h, bottom = 0;
                for (int y = 0; y < h; y++) {
                    int bark = 0;
                    for (int c = left; c < right; c++) if (isBark(px[y * w + c])) bark++;
                    if (bark * 2 >= right - left) {
                        top = Math.min(top, y);
                        bottom = y + 1;
                    }
                }
                found.add(new Recognition(sum / (right - left), new RectF(left, top, right, bottom)));
            }
        }
        found.sort((a, b) -> Float.compare(b.confidence, a.confidence));
        return found;
    }

    /** Dark, warm or grey, not green: the colours of bark. */
    private static boolean isBark(int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        return Math.max(r, Math.max(g, b)) < 140 && r >= b && g <= r + 15;
    }
}

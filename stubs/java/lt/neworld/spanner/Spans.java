// Stand-in for the Spanner library (lt.neworld.spanner, not served): the kinds of span the app uses.
package lt.neworld.spanner;

import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public final class Spans {
    private Spans() {
    }

    public static Span foreground(final int color) {
        return new Span(() -> new ForegroundColorSpan(color));
    }

    public static Span custom(SpanBuilder builder) {
        return new Span(builder);
    }

    public static Span scaleSize(final float proportion) {
        return new Span(() -> new RelativeSizeSpan(proportion));
    }

    /** Text size in scaled pixels. */
    public static Span sizeSP(final int size) {
        return new Span(() -> new AbsoluteSizeSpan(size, true));
    }
}

// Stand-in for Spanner's Spans (lt.neworld.spanner): the span factories the app calls.
package lt.neworld.spanner;

import android.text.style.ForegroundColorSpan;

public final class Spans {
    private Spans() {
    }

    public static Span foreground(final int color) {
        return new Span(() -> new ForegroundColorSpan(color));
    }

    public static Span custom(SpanBuilder builder) {
        return new Span(builder);
    }
}

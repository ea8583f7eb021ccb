// Stand-in for Spanner (lt.neworld.spanner, a styled-text builder that is not served here): text
// appended with the spans that each Span builds over it.
package lt.neworld.spanner;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class Spanner extends SpannableStringBuilder {

    /** Appends the text and sets a new span object from each Span over it. */
    public Spanner append(CharSequence text, Span... spans) {
        int start = length();
        append(text);
        for (Span span : spans) {
            setSpan(span.build(), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}

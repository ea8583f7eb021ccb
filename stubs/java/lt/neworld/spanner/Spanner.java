// Stand-in for the Spanner library (lt.neworld.spanner, not served): a SpannableStringBuilder that
// appends text with spans and puts spans on every occurrence of a text.
package lt.neworld.spanner;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class Spanner extends SpannableStringBuilder {

    public Spanner() {
        super();
    }

    public Spanner(CharSequence text) {
        super(text);
    }

    /** Appends the text with each span over it. */
    public Spanner append(CharSequence text, Span... spans) {
        int start = length();
        super.append(text);
        for (Span span : spans) {
            setSpan(span.build(), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /** Puts the spans on every occurrence of the text. */
    public Spanner span(String search, Span... spans) {
        if (search.isEmpty()) {
            return this;
        }
        String all = toString();
        for (int at = all.indexOf(search); at >= 0; at = all.indexOf(search, at + search.length())) {
            for (Span span : spans) {
                setSpan(span.build(), at, at + search.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }
}

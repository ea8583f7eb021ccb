// Stand-in for the Spanner library (lt.neworld.spanner, not served): a span recipe; each use builds
// a new span object, so one Span can style several parts of a text.
package lt.neworld.spanner;

public class Span {
    private final SpanBuilder builder;

    Span(SpanBuilder builder) {
        this.builder = builder;
    }

    Object build() {
        return builder.build();
    }
}

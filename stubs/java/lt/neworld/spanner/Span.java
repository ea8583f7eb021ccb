// Stand-in for Spanner's Span (lt.neworld.spanner): makes a new span object for each use.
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

// Stand-in for the Spanner library (lt.neworld.spanner, not served): makes one span object.
package lt.neworld.spanner;

public interface SpanBuilder {
    Object build();
}

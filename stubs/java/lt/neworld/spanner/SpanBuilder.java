// Stand-in for Spanner's SpanBuilder (lt.neworld.spanner): builds one span object.
package lt.neworld.spanner;

public interface SpanBuilder {
    Object build();
}

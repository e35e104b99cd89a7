/*
 * A plain holder with a mutable component slot and one AnnotationGraph that builds components.
 */
package app.core.universal;

/**
 * Holds the annotation component of the current call (null between calls) and the graph that builds one.
 */
public class AnnotationProviderImpl implements AnnotationProvider {

    public AnnotationComponent component;
    public final AnnotationGraph graph = new AnnotationGraph();
}

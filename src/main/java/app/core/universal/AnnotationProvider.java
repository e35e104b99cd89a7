package app.core.universal;

/**
 * Where the call step finds the annotation layer of the current call ({@link CoreUtils#annotationProvider()}).
 */
public interface AnnotationProvider {
}

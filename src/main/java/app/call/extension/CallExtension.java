package app.call.extension;

/**
 * Extra behaviour a call may carry; a call has none unless one is set.
 */
public class CallExtension {
}

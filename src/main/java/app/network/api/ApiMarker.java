/*
 * Marker interface with no members, carrying no methods or constants.
 */
package app.network.api;

public interface ApiMarker {}

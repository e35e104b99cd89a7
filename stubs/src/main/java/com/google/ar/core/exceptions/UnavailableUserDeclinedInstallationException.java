// Stand-in for ARCore's UnavailableUserDeclinedInstallationException (com.google.ar:core, not served).
package com.google.ar.core.exceptions;

public class UnavailableUserDeclinedInstallationException extends UnavailableException {
}

// Stand-in for ARCore's UnavailableApkTooOldException (com.google.ar:core, not served).
package com.google.ar.core.exceptions;

public class UnavailableApkTooOldException extends UnavailableException {
}

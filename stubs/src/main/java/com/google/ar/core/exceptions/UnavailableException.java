// Stand-in for ARCore's UnavailableException (com.google.ar:core, not served): ARCore cannot be used.
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
}

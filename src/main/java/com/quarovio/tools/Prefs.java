/*
 * Declares the empty interface Prefs, which has no methods or constants.
 */
package com.quarovio.tools;

public interface Prefs {
}

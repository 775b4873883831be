/*
 * Declares an empty package-private class with no members.
 */
package com.quarovio.components;

class LisSelectionEvent {
}

/*
 * Declares reorder, taking two int positions m and n.
 */
package com.quarovio.interfaces;

public interface Reorderable {
    public void reorder(int m, int n);
}

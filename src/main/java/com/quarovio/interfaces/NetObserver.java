/*
 * Callback interface that receives a network status as a String.
 */
package com.quarovio.interfaces;

public interface NetObserver {
    public void netStatusChanged(String status);
}

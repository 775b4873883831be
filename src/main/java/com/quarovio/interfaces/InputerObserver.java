package com.quarovio.interfaces;

/**
 * Implement this class in order to react on changes of an input panel
 */
public interface InputerObserver {
    /**
     * Carries no data; observers query the input panel themselves.
     */
    public void notifyObserver();
}

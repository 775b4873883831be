package com.quarovio.interfaces;

/**
 * Interface is used to notify that some component of a parameter have changed
 */
public interface ComponentListener {
    /**
     * Carries no data; listeners read the new ratios from their source.
     */
    public void componentRatioChanged();
}

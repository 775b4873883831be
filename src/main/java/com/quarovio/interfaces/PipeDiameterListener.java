package com.quarovio.interfaces;

import com.quarovio.equipment.Pipe;

/**
 * This interface is used to listen to the event that the diameter is changed
 * with a pipe class
 *
 */
public interface PipeDiameterListener {
    /**
     * The pipe passed in already carries the newly selected diameter.
     */
    public void pipeDiameterChanged(Pipe selectedPipe);
}

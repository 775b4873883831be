package com.quarovio.interfaces;

import com.quarovio.entities.Material;

/**
 * This interface is used to describe the actions that have to be performed if
 * the pipe material is changed
 *
 */
public interface PipeMaterialListener {
    /**
     * Receives the newly chosen pipe material.
     */
    public void pipeMaterialChanged(Material mat);
}

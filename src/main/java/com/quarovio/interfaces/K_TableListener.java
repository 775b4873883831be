package com.quarovio.interfaces;

import com.quarovio.entities.K_Resistance;

import java.util.List;

/**
 * This class is used to describe the actions that have to be performed if the
 * table structure of local resistances are changed
 */
public interface K_TableListener {
    /**
     * The whole resistance list is passed, not only the changed rows.
     */
    public void K_ListChanged(List<K_Resistance> K_list);
}

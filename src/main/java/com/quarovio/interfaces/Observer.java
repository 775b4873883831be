/*
 * Receives change updates from a Subject, carrying old and new values.
 */
package com.quarovio.interfaces;

public interface Observer {
    public void update(Subject subject, Object oldValue, Object newValue);

    public void setSubject(Subject subject);
}

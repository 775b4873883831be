/*
 * Subject side of Observer: registration, removal, String notifications, per-observer update
 * retrieval.
 */
package com.quarovio.interfaces;

public interface Subject {
    public void register(Observer o);

    public void unregister(Observer o);

    public void notifyObservers(String dest, String value);

    public Object getUpdate(Observer obj);
}

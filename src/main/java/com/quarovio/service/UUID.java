package com.quarovio.service;

import java.util.prefs.Preferences;

/**
 * Installation id. A random id is made on the first call and kept in the user preferences
 * (node named after this class, key "installation_id"), so later calls and later runs return
 * the same value.
 */
public final class UUID {

    private static final String INSTALLATION_ID_KEY = "installation_id";
    private static final Preferences prefs = Preferences.userRoot().node(UUID.class.getName());

    private UUID() {
    }

    public static synchronized String getUUID() {
        String uuid = prefs.get(INSTALLATION_ID_KEY, null);
        if (uuid == null || uuid.trim().isEmpty()) {
            uuid = java.util.UUID.randomUUID().toString();
            prefs.put(INSTALLATION_ID_KEY, uuid);
        }
        return uuid;
    }
}

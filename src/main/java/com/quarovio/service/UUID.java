package com.quarovio.service;

/**
 * Installation id: each call makes a new random id. LoginController.saveUUID keeps the first one
 * in the preferences (key "uuid_key") and asks for another only while none is kept.
 */
public final class UUID {

    private UUID() {
    }

    public static String getUUID() {
        return java.util.UUID.randomUUID().toString();
    }
}

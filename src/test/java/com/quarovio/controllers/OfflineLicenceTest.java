/*
 * Stores an expiry, a login and an encrypted key in the PFC_Frame preferences node, where the key
 * is made from the same expiry but a different user name. It then expects the offline check to
 * refuse the subscription with INVALID_KEY.
 */
package com.quarovio.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.quarovio.components.PFC_Frame;
import com.quarovio.service.Encrypt;
import java.util.prefs.Preferences;
import org.junit.jupiter.api.Test;

class OfflineLicenceTest {

    @Test
    void aKeyNotMadeForThisExpiryAndUserIsRefused() throws Exception {
        Preferences prefs = Preferences.userRoot().node(PFC_Frame.class.getName());
        prefs.put("subscription_expiry", "2099-12-31T00:00:00");
        prefs.put("login_key", "engineer");
        // a key made for another user
        prefs.put("subscription_expiry_key", Encrypt.encrypt("2099-12-31T00:00:00" + "someone else"));
        try {
            SubscriptionCheckOfflineController check = new SubscriptionCheckOfflineController();
            assertFalse(check.checkValidSubscription());
            assertFalse(check.isSubscribed());
            // The status is read from a static field of the controller class.
            assertEquals(SubscriptionCheckOfflineController.INVALID_KEY, SubscriptionCheckOfflineController.status);
        } finally {
            // Removes the whole PFC_Frame preferences node, including any entries it held before
            // the test.
            prefs.removeNode();
        }
    }
}

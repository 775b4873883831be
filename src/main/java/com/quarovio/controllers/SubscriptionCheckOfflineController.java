/*
 * Decides offline whether a subscription is active, using values kept in the user Preferences node
 * named after PFC_Frame: a stored expiry string, a login name and a stored key.
 * checkValidSubscription first compares Encrypt.encrypt(expiry + login) with the stored key. It
 * then compares the expiry with the date from DateService.getTrustedDate. The outcome goes both to
 * the instance's subscribed flag and to the static status string.
 */
package com.quarovio.controllers;

import com.quarovio.components.PFC_Frame;
import com.quarovio.service.DateService;
import com.quarovio.service.Encrypt;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.prefs.Preferences;

public class SubscriptionCheckOfflineController {

        boolean subscribed = false;
        Class node = PFC_Frame.class;
        private final Preferences prefsNew = Preferences.userRoot().node(node.getName());
        private static final String SUBSCRIPTION_EXPIRY_KEY = "subscription_expiry_key";
        private static final String SUBSCRIPTION_EXPIRY = "subscription_expiry";
        private static final String LOGIN_KEY = "login_key";
        private static final String NO_DATE = "no_date";
        private static final String NO_KEY = "no_key";
        
        public static final String EXPIRED = "expired";
        public static final String INVALID_KEY = "invalid_key";
        public static final String SUCCESS = "success";
        
        /**
         * Static, so it holds the outcome of the most recent check by any instance; it reads
         * EXPIRED until one runs.
         */
        public static String status = EXPIRED;
    
    /**
     * userId is not used; the method returns the flag set by the last check.
     */
    public boolean checkSubscriptionOnline(int userId) {
        return subscribed;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean checkValidSubscription() {
        String subscriptionExpiryDateString = prefsNew.get(SUBSCRIPTION_EXPIRY, NO_DATE);
        String userName = prefsNew.get(LOGIN_KEY, "");
        String key = Encrypt.encrypt(subscriptionExpiryDateString + userName);
        
        // The key comparison runs first, so a mismatch reports INVALID_KEY even when the date has
        // also passed.
        if(!checkKey(key)) {
            setSubscribed(false);
            status = INVALID_KEY;
            return false;
        }
        if (!checkSubscribed(subscriptionExpiryDateString)) {
            setSubscribed(false);
            status = EXPIRED;
            return false;
        }
        
        setSubscribed(true);
        status = SUCCESS;
        return true;
    }
    
    private boolean checkKey(String key) {
        return key.equals(prefsNew.get(SUBSCRIPTION_EXPIRY_KEY, NO_KEY));
    }

    private boolean checkSubscribed(String subscriptionDateStr) {

        // A missing stored expiry, or no date from DateService, counts as not subscribed.
        if (subscriptionDateStr.equals(NO_DATE)) {
            return false;
        }

        Date trustedDate = DateService.getTrustedDate();
        if (trustedDate == null) {
            return false;
        }
        Instant trustedInstant = trustedDate.toInstant();
        
        LocalDateTime subLocal = parseSubscriptionDate(subscriptionDateStr);
        // The stored value carries no zone and is read as UTC. The subscription counts as active
        // only while the fetched instant is strictly before it.
        Instant subscriptionInstant = subLocal.toInstant(ZoneOffset.UTC);
        
        subscribed = trustedInstant.isBefore(subscriptionInstant);
        
        return subscribed;
    }

    /**
     * Tries the ISO-8601 form with a 'T' separator first, then a space-separated form with an
     * optional single fractional-second digit. If both fail, DateTimeParseException propagates out
     * of checkValidSubscription.
     */
    private LocalDateTime parseSubscriptionDate(String value) {
        try {
            return LocalDateTime.parse(value);
        } catch (DateTimeParseException ex) {
            DateTimeFormatter oldFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.S]");
            return LocalDateTime.parse(value, oldFormatter);
        }
    }
}

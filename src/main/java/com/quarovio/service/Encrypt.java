package com.quarovio.service;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way hashing of short texts such as the offline subscription key and the sign-in code.
 */
public final class Encrypt {

    private Encrypt() {
    }

    /**
     * SHA-256 of the text's bytes, written as 64 lower-case hex digits.
     *
     * @param text the text to hash
     * @return the hex digest
     */
    public static String encrypt(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            System.out.println("Encrypt: error " + ex.toString());
            return null;
        }
    }
}

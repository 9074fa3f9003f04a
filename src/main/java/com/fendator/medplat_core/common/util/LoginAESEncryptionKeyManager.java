/*
 * Each call generates a fresh random 128-bit AES key and IV, stores both Base64-encoded under the
 * session attributes named below, and clear removes them again.
 */
package com.fendator.medplat_core.common.util;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Keeps the AES key and IV that a client encrypts its sign-in password with, one pair per HTTP session.
 */
public class LoginAESEncryptionKeyManager {

    public static final String KEY = "LOGIN_AES_KEY";

    public static final String IV = "LOGIN_AES_IV";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Each call overwrites the session's earlier pair, so only the key fetched most recently can
     * decrypt.
     */
    public static Map<String, String> generateKeyAndIV(HttpSession session) {
        String key = randomBytes();
        String iv = randomBytes();
        session.setAttribute(KEY, key);
        session.setAttribute(IV, iv);
        return Map.of("key", key, "iv", iv);
    }

    public static void clearKeyAndIV(HttpSession session) {
        session.removeAttribute(KEY);
        session.removeAttribute(IV);
    }

    private static String randomBytes() {
        // Sixteen bytes serve both as an AES-128 key and as the block-sized IV that CBC requires.
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }
}

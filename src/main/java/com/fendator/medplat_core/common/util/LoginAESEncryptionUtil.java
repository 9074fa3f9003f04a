/*
 * Decrypts a client-encrypted sign-in password with the key and IV that the key manager left in
 * the session, and looks up the session of the request being handled.
 */
package com.fendator.medplat_core.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class LoginAESEncryptionUtil {

    public static HttpSession getCurrentSession() {
        // getSession() creates a session when none exists, so the key request and the sign-in
        // share one session only if the client keeps sending its session cookie.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
    }

    public static String decrypt(String encrypted, HttpSession session) throws GeneralSecurityException {
        String key = (String) session.getAttribute(LoginAESEncryptionKeyManager.KEY);
        String iv = (String) session.getAttribute(LoginAESEncryptionKeyManager.IV);
        // A missing key or IV yields null instead of an exception, and the caller reports it as a
        // missing sign-in key.
        if (key == null || iv == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
            new IvParameterSpec(Base64.getDecoder().decode(iv)));
        // The ciphertext arrives Base64-encoded. A wrong key or damaged input makes doFinal throw
        // a GeneralSecurityException, typically a padding error.
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }
}

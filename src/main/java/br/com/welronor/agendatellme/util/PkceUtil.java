package br.com.welronor.agendatellme.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * PKCE (RFC 7636) values for the LEX sign-in: a random code verifier and its S256 code challenge,
 * both base64url without padding.
 */
public class PkceUtil {

    private static final int BASE64_URL_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public String generateCodeVerifier() throws UnsupportedEncodingException {
        byte[] codeVerifier = new byte[32];
        new SecureRandom().nextBytes(codeVerifier);
        return new String(Base64.encode(codeVerifier, BASE64_URL_FLAGS), "US-ASCII");
    }

    public String generateCodeChallange(String codeVerifier) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes("US-ASCII"));
        return new String(Base64.encode(digest, BASE64_URL_FLAGS), "US-ASCII");
    }
}

/*
 * Smallest form that compiles; the accounts issue fills it in.
 */
package br.com.welronor.agendatellme.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class PkceUtil {

    public String generateCodeVerifier() throws UnsupportedEncodingException {
        return null;
    }

    public String generateCodeChallange(String codeVerifier) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return null;
    }
}

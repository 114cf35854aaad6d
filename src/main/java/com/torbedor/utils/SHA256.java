/*
 * Hashes text with SHA-256 over its UTF-8 bytes and hex-encodes the result through MD5.toHex; a
 * null text throws from getBytes.
 */
package com.torbedor.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SHA256 {

    private SHA256() {
    }

    /** Lower-case hex SHA-256 of the text's UTF-8 bytes. */
    public static String getSHA256(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return MD5.toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}

/*
 * Hex encoding and decoding, plus MD5 digests of strings, byte arrays and file contents. String
 * inputs are hashed on their bytes in the platform default charset. Two hex encoders exist: a
 * Formatter-based one that gives lowercase output and a lookup table that gives uppercase. Missing
 * algorithms and other failures give "", null or a caught exception, depending on the method.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算哈希value的工具，支持MD5
 *
 */
public class HashUtil {

    /**
     * Turns each pair of hex characters into one byte. For example, "0aFF" gives {0x0A, -1},
     * because BigInteger 255 narrows to -1. An odd length fails on the last substring, and a
     * non-hex character throws NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        StringBuffer sb = new StringBuffer(str);
        byte[] b = new byte[sb.length() / 2];
        for (int i = 0; i < sb.length(); i += 2) {
            String substr = sb.substring(i, i + 2);
            BigInteger b1 = new BigInteger(substr, 16);
            b[i/2] = (b1.byteValue());
        }
        return b;
    }

    /**
     * Hashes the bytes of the argument string itself, not a file's contents. It returns "" for
     * null or when MD5 is unavailable.
     */
    public static String md5Hex(String filePath) {
        if (filePath == null) return "";
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        digest.update(filePath.getBytes());
        return bytesToHex(digest.digest());
    }

    public static String md5Hex(byte[] data) {
        // Null input gives null here, while a missing algorithm gives "".
        if (data == null) return null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        digest.update(data);
        return bytesToHex(digest.digest());
    }

    public static byte[] md5Bytes(String filePath) {
        if (filePath == null) return null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        digest.update(filePath.getBytes());
        return digest.digest();
    }

    /**
     * "%02x" formats a negative byte as unsigned, so (byte) -1 gives "ff". The result is always
     * two lowercase characters per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成md5字符串
        for (int i = 0; i < bytes.length; i++) {
            md5str.append(String.format("%02x", bytes[i]));
        }

        return md5str.toString();
    }

    public static String md5HexLower(String data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes());
            // The table encoder writes uppercase, so lowercasing makes this match md5Hex for the
            // same text. A null argument throws inside the try and gives "".
            return bytesToHexTable(md5.digest()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the file in 1 KB chunks into the digest and closes the stream in finally. A missing
     * file or a read error is printed, and null is returned.
     */
    public static byte[] fileMd5(File f) {
        byte[] value = null;
        FileInputStream in = null;
        MessageDigest digest;
        try {
            digest = java.security.MessageDigest.getInstance("md5");
            in = new FileInputStream(f);
            int len;
            final byte[] buf = new byte[1024];
            while ((len = in.read(buf)) > -1) {
                digest.update(buf, 0, len);
            }
            value = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Only uppercase letters, so bytesToHexTable writes uppercase.
     */
    public static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    public static String bytesToHexTable(byte[] bytes) {
        StringBuilder stringbuilder = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking before the shift keeps the index between 0 and 15. For example, 0xAB gives
            // (0xA0 >>> 4) = 10, which is 'A', and the low nibble 0xB gives 'B'.
            char c0 = hexDigits[(bytes[i] & 0xf0) >>> 4]; // 取字节中高 4 位的数字转换,
            // >>>
            // 为逻辑右移，将符号位一起右移
            char c1 = hexDigits[bytes[i] & 0xf]; // 取字节中低 4 位的数字转换
            stringbuilder.append(c0);
            stringbuilder.append(c1);
        }
        return stringbuilder.toString();
    }
}

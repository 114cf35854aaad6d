package ad.util;

import android.util.Base64;

/**
 * Encodes device identifiers for the ad requests (Base64, as the request logs say).
 */
public class Encryptor {

    private static final Encryptor INSTANCE = new Encryptor();

    public static Encryptor getInstance() {
        return INSTANCE;
    }

    public String encrypt(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

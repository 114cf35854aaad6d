package com.torbedor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DATE {

    private DATE() {
    }

    /** "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public static String getDateYMDHMS(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }
}

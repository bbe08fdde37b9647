package com.os.gallerymaster.utils;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Minutes and seconds, as m:ss: 65000 ms gives "1:05".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}

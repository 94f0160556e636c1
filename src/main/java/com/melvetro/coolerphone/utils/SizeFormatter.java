package com.melvetro.coolerphone.utils;

import com.melvetro.coolerphone.model.StatsRecord;

/**
 * Expresses a byte count in the largest unit of 1024 it fills, e.g. 1536 bytes as 1.5 KB.
 */
public class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public static StatsRecord format(long bytes) {
        StatsRecord record = new StatsRecord();
        record.bytes = bytes;
        float ratio = bytes;
        int unit = 0;
        while (ratio >= 1024 && unit < UNITS.length - 1) {
            ratio /= 1024;
            unit++;
        }
        record.ratio = ratio;
        record.label = UNITS[unit];
        return record;
    }
}

/*
 * Checks that SizeFormatter picks the largest 1024-based unit that keeps the value at least 1,
 * with one decimal. GB is the highest unit, so 2^41 bytes prints as 2048.0 GB.
 */
package com.melvetro.coolerphone;

import static org.junit.Assert.assertEquals;

import com.melvetro.coolerphone.model.StatsRecord;
import com.melvetro.coolerphone.utils.SizeFormatter;

import org.junit.Test;

public class SizeFormatterTest {

    private static String format(long bytes) {
        StatsRecord record = SizeFormatter.format(bytes);
        return record.ratio + " " + record.label;
    }

    @Test
    public void picksLargestFittingUnit() {
        assertEquals("0.0 B", format(0));
        assertEquals("1023.0 B", format(1023));
        assertEquals("1.0 KB", format(1024));
        // 1536 × 1024 bytes divided by 1024² gives 1.5 MB.
        assertEquals("1.5 MB", format(1536L * 1024));
        assertEquals("1.0 GB", format(1L << 30));
        assertEquals("2048.0 GB", format(1L << 41));
    }
}

/*
 * Plain mutable record with public fields for a byte count, ratio, time and label.
 */
package com.melvetro.coolerphone.model;

public class StatsRecord {
    public long bytes;
    public float ratio;
    public long time;
    public String label;

}

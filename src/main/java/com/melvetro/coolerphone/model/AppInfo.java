/*
 * Immutable value holding one app's package name, label, icon and size, as shown by the clean
 * list.
 */
package com.melvetro.coolerphone.model;

import android.graphics.drawable.Drawable;

public class AppInfo {

    private String packageName;
    private String name;
    private Drawable icon;
    /**
     * Byte count, formatted by the adapter with Formatter.formatShortFileSize.
     */
    private long size;

    public AppInfo(String packageName, String name, Drawable icon, long size) {
        super();
        this.size = size;
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getPackageName() {
        return packageName;
    }
}

package com.galtator.store.fileexplorer;

import android.graphics.drawable.Drawable;

/**
 * One row of the file explorer. type: 0 file, 1 folder, 2 the entry back to the parent folder.
 * category of a file: 3 video, 4 text, 5 image, 6 APK, 7 other. pinned is 1 for the folders on
 * the way to the APK folder.
 */
public class FileItem {
    public String name;
    public String path;
    public String label;
    public int type;
    public int category;
    public int viewType;
    public int pinned;
    public Drawable icon;
}

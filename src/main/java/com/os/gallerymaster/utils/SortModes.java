package com.os.gallerymaster.utils;

/**
 * Counters for the scans that report their folder twice: 0 before the first callback, 1 after it.
 */
public class SortModes {
    public static int albumPasteScanPass;
    public static int newAlbumScanPass;
    public static int newFolderScanPass;
}

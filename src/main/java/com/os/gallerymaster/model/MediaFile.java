/*
 * A serializable record of one media file, holding its path, a video flag, a timestamp and its
 * size, sorted according to a static flag set shared by all instances. The GIF and BMP checks look
 * only at the path suffix.
 */
package com.os.gallerymaster.model;

import com.os.gallerymaster.utils.SettingsPrefs;

import java.io.Serializable;

public class MediaFile implements Serializable, Comparable {
    private final String path;
    private final boolean isVideo;
    private final long timestamp;
    private final long size;
    /**
     * Static, so it must be set before sorting and applies to every MediaFile comparison.
     */
    public static int sortFlags;

    public MediaFile(String path, boolean isVideo, long timestamp, long size) {
        this.path = path;
        this.isVideo = isVideo;
        this.timestamp = timestamp;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    // Flag 1 sorts by path, 2 by timestamp, otherwise by size; 1024 reverses the order.
    public int compareTo(Object other) {
        int result;

        MediaFile otherFile = (MediaFile) other;
        // Name takes precedence over date when both flags are set. Casting a non-MediaFile
        // argument throws ClassCastException.
        if ((sortFlags & SettingsPrefs.SORT_BY_NAME) != 0) {
            result = path.compareTo(otherFile.getPath());
        } else if ((sortFlags & SettingsPrefs.SORT_BY_DATE) != 0) {
            result = Long.compare(timestamp, otherFile.getTimestamp());
        } else {
            result = Long.compare(size, otherFile.getSize());
        }

        // With flags 0 | 1024, the largest size sorts first.
        if ((sortFlags & SettingsPrefs.SORT_DESCENDING) != 0)
            result *= -1;

        return result;
    }

    public long getSize() {
        return size;
    }

    public boolean isGif() {
        // The suffix match is case-sensitive, so a path ending in .GIF returns false.
        return getPath().endsWith(".gif");
    }

    public boolean isBmp() {
        return getPath().endsWith(".bmp");
    }

    public String toString() {
        return "Medium {isVideo=" + isVideo() + ", timestamp=" + getTimestamp() + ", path=" + getPath() + "}";
    }
}

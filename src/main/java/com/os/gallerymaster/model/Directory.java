/*
 * Describes one media folder for a gallery listing, with its path, thumbnail, display name and
 * counts, and orders folders by a static flag set. Because sortFlags is static, one value governs
 * every comparison of every Directory, so it must be set before sorting. The media count and
 * lastModified can change after construction, which can change the order of an already-sorted
 * list.
 */
package com.os.gallerymaster.model;

import com.os.gallerymaster.utils.SettingsPrefs;

public class Directory implements Comparable {
    private final String path;
    private final String thumbnail;
    private final String name;
    private final long timestamp;
    private int mediaCount;
    private long lastModified;
    /**
     * Shared by all instances; changing it mid-sort gives inconsistent comparisons.
     */
    public static int sortFlags;

    public Directory(String _path, String _thumbnail, String _name, int _mediaCnt, long _timestamp, long lastModified) {
        path = _path;
        thumbnail = _thumbnail;
        name = _name;
        timestamp = _timestamp;
        mediaCount = _mediaCnt;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public void setMediaCount(int value) {
        mediaCount = value;
    }

    /**
     * Adds to the stored value instead of replacing it; passing 0 leaves it unchanged.
     */
    public void extendLastModified(long value) {
        lastModified += value;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getName() {
        return name;
    }

    // Flag 1 sorts by path, 2 by timestamp, otherwise by last modified; 1024 reverses the order.
    public int compareTo(Object other) {
        int result;

        Directory otherDir = (Directory) other;
        // The name flag wins when both name and date flags are set. Casting a non-Directory
        // argument throws ClassCastException.
        if ((sortFlags & SettingsPrefs.SORT_BY_NAME) != 0) {
            result = path.compareTo(otherDir.getPath());
        } else if ((sortFlags & SettingsPrefs.SORT_BY_DATE) != 0) {
            result = Long.compare(timestamp, otherDir.getTimestamp());
        } else {
            result = Long.compare(lastModified, otherDir.getLastModified());
        }

        // Negating reverses the result, so flags of 2 | 1024 order the newest timestamp first.
        if ((sortFlags & SettingsPrefs.SORT_DESCENDING) != 0)
            result *= -1;

        return result;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String toString() {
        return "Directory {path=" + getPath() + ", thumbnail=" + getThumbnail() + ", name=" + getName() + ", timestamp=" + getTimestamp() + ", mediaCnt=" + getMediaCount() + "}";
    }
}

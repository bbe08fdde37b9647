/*
 * Defines the media item type used by the gallery: abstract getters for id, URI, MIME type,
 * duration and date taken, plus a factory and type checks built on them. Natural ordering is by
 * date taken, newest first.
 */
package com.os.gallerymaster.model;

import android.os.Parcelable;

import com.os.gallerymaster.utils.AppUtils;

public abstract class Media implements Parcelable, Comparable {

    /**
     * Every instance made here is a ParcelableMedia.
     */
    public static Media create(long id, String mediaUri, String mimeType, long duration, long dateTaken) {
        return new ParcelableMedia(id, mediaUri, mimeType, duration, dateTaken);
    }

    /**
     * Mutable UI state; it is not part of equality or hashing.
     */
    public boolean selected = false;

    // Newest first.
    public int compareByDateTaken(Media compareGalleryMedia) {
        // The argument is compared with this one, which reverses the usual order: dates 200 and
        // 100 give -1 for the item dated 200, so it sorts first.
        return Long.valueOf(compareGalleryMedia.getDateTaken()).compareTo(getDateTaken());
    }

    public abstract long getMediaId();

    public abstract String getMediaUri();

    public abstract String getMimeType();

    public abstract long getDuration();

    public abstract long getDateTaken();

    @Override
    public int compareTo(Object o) {
        return compareByDateTaken((Media) o);
    }

    public boolean isVideo() {
        // Any MIME type containing the substring video counts.
        return getMimeType().contains("video");
    }

    public boolean isGif() {
        return AppUtils.isGif(getMimeType());
    }

}

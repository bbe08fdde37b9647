/*
 * Holds the five immutable fields behind Media and supplies value-based equality, hashing and a
 * text form for them. Equality compares against any Media through its getters, so two instances of
 * different subclasses can be equal. The hash mixes the same five fields, keeping it consistent
 * with equals. The public selected flag from Media is not compared or hashed.
 */
package com.os.gallerymaster.model;

abstract class AbstractMedia extends Media {

    private final long mediaId;
    private final String mediaUri;
    private final String mimeType;
    private final long duration;
    private final long dateTaken;

    AbstractMedia(long id, String mediaUri, String mimeType, long duration, long dateTaken) {
        this.mediaId = id;
        // Both strings are rejected up front because equals and hashCode call methods on them
        // without null checks.
        if (mediaUri == null) {
            throw new NullPointerException("Null mediaUri");
        }
        this.mediaUri = mediaUri;
        if (mimeType == null) {
            throw new NullPointerException("Null mimeType");
        }
        this.mimeType = mimeType;
        this.duration = duration;
        this.dateTaken = dateTaken;
    }

    @Override
    public long getMediaId() {
        return mediaId;
    }

    @Override
    public String getMediaUri() {
        return mediaUri;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Media) {
            Media that = (Media) o;
            return (this.mediaId == that.getMediaId()) && this.mediaUri.equals(that.getMediaUri()) &&
                    this.mimeType.equals(that.getMimeType()) && (this.duration == that.getDuration()) &&
                    (this.dateTaken == that.getDateTaken());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003, then XORs in the next field. A long is folded by XORing
        // its upper and lower 32 bits, and the compound assignment narrows the result to int. For
        // example, mediaId 0x100000002 gives 1 ^ 0x100000002 = 0x100000003, which contributes 3.
        int h = 1;
        h *= 1000003;
        h ^= (mediaId >>> 32) ^ mediaId;
        h *= 1000003;
        h ^= mediaUri.hashCode();
        h *= 1000003;
        h ^= mimeType.hashCode();
        h *= 1000003;
        h ^= (duration >>> 32) ^ duration;
        h *= 1000003;
        h ^= (dateTaken >>> 32) ^ dateTaken;
        return h;
    }

    @Override
    public String toString() {
        // The label reads GalleryMedia whatever the concrete subclass is.
        return "GalleryMedia{" +
                "id=" + mediaId +
                ", mediaUri=" + mediaUri +
                ", mimeType=" + mimeType +
                ", duration=" + duration +
                ", dateTaken=" + dateTaken +
                '}';
    }
}

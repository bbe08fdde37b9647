/*
 * Implements Parcelable for Media by writing its five fields in a fixed order and rebuilding an
 * instance from them.
 */
package com.os.gallerymaster.model;

import android.os.Parcel;

final class ParcelableMedia extends AbstractMedia {

    ParcelableMedia(long id, String mediaUri, String mimeType, long duration, long dateTaken) {
        super(id, mediaUri, mimeType, duration, dateTaken);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of long, string, string, long, long must match the read order in create;
        // changing one side alone misassigns fields.
        dest.writeLong(getMediaId());
        dest.writeString(getMediaUri());
        dest.writeString(getMimeType());
        dest.writeLong(getDuration());
        dest.writeLong(getDateTaken());
    }

    public static final Creator<ParcelableMedia> CREATOR = new Creator<ParcelableMedia>() {
        @Override
        public ParcelableMedia createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public ParcelableMedia[] newArray(int size) {
            return createArray(size);
        }

        public ParcelableMedia create(Parcel in) {
            // Arguments are evaluated left to right, so the reads follow the write order. A null
            // string read back makes the constructor throw NullPointerException.
            return new ParcelableMedia(in.readLong(), in.readString(), in.readString(), in.readLong(), in.readLong());
        }

        public ParcelableMedia[] createArray(int size) {
            return new ParcelableMedia[size];
        }
    };
}

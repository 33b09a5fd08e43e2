/*
 * Carries one file to upload, with a tag and a title, across an Intent as a Parcelable.
 * writeToParcel writes the absolute path, then the tag, then the title as three strings, and the
 * Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.lanvavik.weishi.service.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

class FileToUpload implements Parcelable {

    private final File file;

    private final String tag;

    private final String title;

    /**
     * Android finds this static CREATOR to rebuild instances; each FileToUpload it makes comes
     * from the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public FileToUpload createFromParcel(Parcel source) {
            return new FileToUpload(source);
        }

        @Override
        public FileToUpload[] newArray(int size) {
            return new FileToUpload[size];
        }
    };

    FileToUpload(Parcel in) {
        this.file = new File(in.readString());
        this.tag = in.readString();
        this.title = in.readString();
    }

    public final File getFile() {
        return this.file;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.file.getAbsolutePath());
        dest.writeString(this.tag);
        dest.writeString(this.title);
    }
}

/*
 * A Parcelable that holds only a file path, so a list of picked photos can travel in a Bundle to
 * the sign-up page.
 */
package com.taltarix.app.muti_image_selector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked photo, kept as the path of its copy in the app's cache dir.
 */
public class Image implements Parcelable {

    public String path;

    public Image(String path) {
        this.path = path;
    }

    protected Image(Parcel in) {
        // Reads the single string that writeToParcel writes, so the two methods must stay in step.
        path = in.readString();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }
}

/*
 * Parcelable carrier for one announcement. writeToParcel and the Parcel constructor must handle
 * the three fields in the same order (name, content, postDate), or the values arrive in the wrong
 * fields after unparcelling.
 */
package com.cyvoria.cgg.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A company announcement: title (name), text (content) and post date (epoch ms). Travels to
 * AnnoDetailActivity as the "notice" extra.
 */
public class Notice implements Parcelable {

    private String name;
    private String content;
    /**
     * Boxed so that a missing date survives the trip: writeValue and readValue carry null, which a
     * primitive long could not.
     */
    private Long postDate;

    protected Notice(Parcel in) {
        name = in.readString();
        content = in.readString();
        postDate = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel in) {
            return new Notice(in);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public Long getPostDate() {
        return postDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(content);
        dest.writeValue(postDate);
    }
}

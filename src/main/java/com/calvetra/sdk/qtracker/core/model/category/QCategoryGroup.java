/*
 * Wraps a group's color string, built from a CategoryGroupResponse and parcelled as that single
 * string.
 */
package com.calvetra.sdk.qtracker.core.model.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvetra.sdk.qtracker.data.model.response.CategoryGroupResponse;

/**
 * Group of categories; its color ("#RRGGBB") tints the category markers.
 */
public class QCategoryGroup implements Parcelable {
    /**
     * Kept as the raw server string; nothing here checks its format.
     */
    private String color;

    public QCategoryGroup(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    /**
     * Copies only the color from the response.
     */
    public static QCategoryGroup convert(CategoryGroupResponse response) {
        return new QCategoryGroup(response.getColor());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the one string writeToParcel writes; both must change together.
     */
    protected QCategoryGroup(Parcel in) {
        color = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color);
    }

    /**
     * Lets QCategory rebuild its group with readParcelable.
     */
    public static final Creator<QCategoryGroup> CREATOR = new Creator<QCategoryGroup>() {
        @Override
        public QCategoryGroup createFromParcel(Parcel in) {
            return new QCategoryGroup(in);
        }

        @Override
        public QCategoryGroup[] newArray(int size) {
            return new QCategoryGroup[size];
        }
    };
}

/*
 * Holds an entity node's POI: an optional category, a list of image ids and a string info map,
 * taken from a PoiResponse. Parcelling writes the category, the list and the map in that order,
 * and the Parcel constructor reads them back in the same order.
 */
package com.calvetra.sdk.qtracker.core.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvetra.sdk.qtracker.core.model.category.QCategory;
import com.calvetra.sdk.qtracker.data.model.response.PoiResponse;

import java.util.List;
import java.util.Map;

/**
 * The point of interest of an entity node. Name, description and display settings are strings in
 * info under keys such as "_name" and "_description".
 */
public class QPoi implements Parcelable {
    /**
     * Null when the response has no category.
     */
    private QCategory category;
    private List<String> imageIdList;
    private Map<String, String> info;

    public QPoi(QCategory category, List<String> imageIdList, Map<String, String> info) {
        this.category = category;
        // Stored as passed, not copied.
        this.imageIdList = imageIdList;
        this.info = info;
    }

    public QCategory getCategory() {
        return category;
    }

    public List<String> getImageIdList() {
        return imageIdList;
    }

    public Map<String, String> getInfo() {
        return info;
    }

    /**
     * A null response throws NullPointerException.
     */
    public static QPoi convert(PoiResponse response) {
        return new QPoi(response.getCategory() != null ? QCategory.convert(response.getCategory()) : null,
                response.getImageIdList(), response.getInfo());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * readHashMap returns a raw Map, so the assignment to Map<String, String> is unchecked.
     */
    @SuppressWarnings("unchecked")
    protected QPoi(Parcel in) {
        category = in.readParcelable(QCategory.class.getClassLoader());
        imageIdList = in.createStringArrayList();
        info = in.readHashMap(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null category, list or map is written so that it reads back as null.
        dest.writeParcelable(category, flags);
        dest.writeStringList(imageIdList);
        dest.writeMap(info);
    }

    public static final Creator<QPoi> CREATOR = new Creator<QPoi>() {
        @Override
        public QPoi createFromParcel(Parcel in) {
            return new QPoi(in);
        }

        @Override
        public QPoi[] newArray(int size) {
            return new QPoi[size];
        }
    };
}

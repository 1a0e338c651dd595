/*
 * Holds a category built from a CategoryResponse, with its group if the response has one, plus two
 * icons that are filled in later through setters. Parcelling writes id, name, image id and group
 * in one fixed order and reads them back in the same order, so the icons come back null after a
 * trip through a Parcel.
 */
package com.calvetra.sdk.qtracker.core.model.category;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvetra.sdk.qtracker.data.model.response.CategoryResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Category of POIs. The two icons are set by QBasicDataManager.loadAllCategories and are not
 * parcelled; a category inside a POI has only id and name.
 */
public class QCategory implements Parcelable {
    private String id;
    private String name;
    /**
     * Key into the icon maps that fill bitmap and smallBitmap.
     */
    private String imageId;
    private QCategoryGroup group;
    private Bitmap bitmap;
    private Bitmap smallBitmap;

    public QCategory(String id, String name, String imageId, QCategoryGroup group) {
        this.id = id;
        this.name = name;
        this.imageId = imageId;
        this.group = group;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageId() {
        return imageId;
    }

    public QCategoryGroup getGroup() {
        return group;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getSmallBitmap() {
        return smallBitmap;
    }

    public void setSmallBitmap(Bitmap smallBitmap) {
        this.smallBitmap = smallBitmap;
    }

    /**
     * Keeps the response order; an empty list gives an empty list.
     */
    public static List<QCategory> convert(List<CategoryResponse> list) {
        List<QCategory> categories = new ArrayList<>();
        for (CategoryResponse response : list) {
            categories.add(convert(response));
        }
        return categories;
    }

    /**
     * The group is null when the response has none, as inside a POI.
     */
    public static QCategory convert(CategoryResponse response) {
        // Each call makes a new group object, so equal groups are not shared between categories.
        return new QCategory(response.getId(), response.getName(), response.getImageId(),
                response.getGroup() != null ? QCategoryGroup.convert(response.getGroup()) : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the order writeToParcel writes: id, name, imageId, group.
     */
    protected QCategory(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageId = in.readString();
        // A null group written by writeParcelable comes back null here.
        group = in.readParcelable(QCategoryGroup.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageId);
        dest.writeParcelable(group, flags);
    }

    /**
     * Used by readParcelable, for example in QPoi, to rebuild a category.
     */
    public static final Creator<QCategory> CREATOR = new Creator<QCategory>() {
        @Override
        public QCategory createFromParcel(Parcel in) {
            return new QCategory(in);
        }

        @Override
        public QCategory[] newArray(int size) {
            return new QCategory[size];
        }
    };
}

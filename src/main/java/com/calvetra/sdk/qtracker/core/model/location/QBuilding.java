/*
 * Holds only a building id, built from BuildingResponse lists and parcelled as that one string.
 */
package com.calvetra.sdk.qtracker.core.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvetra.sdk.qtracker.data.model.response.BuildingResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One building of the project; its floor plans and nodes come with {@link QBuildingDetail}.
 */
public class QBuilding implements Parcelable {
    private String id;

    public QBuilding(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Keeps the server order, one building per response; an empty list gives an empty list.
     */
    public static List<QBuilding> convert(List<BuildingResponse> list) {
        List<QBuilding> buildings = new ArrayList<>();
        for (BuildingResponse response : list) {
            buildings.add(convert(response));
        }
        return buildings;
    }

    /**
     * Copies only the id from the response.
     */
    public static QBuilding convert(BuildingResponse response) {
        return new QBuilding(response.getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the single string writeToParcel writes.
     */
    protected QBuilding(Parcel in) {
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    /**
     * Required by Parcelable for rebuilding from a Parcel and for typed arrays through newArray.
     */
    public static final Creator<QBuilding> CREATOR = new Creator<QBuilding>() {
        @Override
        public QBuilding createFromParcel(Parcel in) {
            return new QBuilding(in);
        }

        @Override
        public QBuilding[] newArray(int size) {
            return new QBuilding[size];
        }
    };
}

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
    private String name;
    private String imageId;
    private String projectId;

    public QBuilding(String id, String name, String imageId, String projectId) {
        this.id = id;
        this.name = name;
        this.imageId = imageId;
        this.projectId = projectId;
    }

    public String getId() {
        return id;
    }

    public static List<QBuilding> convert(List<BuildingResponse> list) {
        List<QBuilding> buildings = new ArrayList<>();
        for (BuildingResponse response : list) {
            buildings.add(convert(response));
        }
        return buildings;
    }

    public static QBuilding convert(BuildingResponse response) {
        return new QBuilding(response.getId(), response.getName(), response.getImageId(), response.getProjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected QBuilding(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageId = in.readString();
        projectId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageId);
        dest.writeString(projectId);
    }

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

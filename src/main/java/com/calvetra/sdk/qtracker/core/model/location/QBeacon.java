/*
 * Holds a beacon identity of uuid, major and minor, built from a BeaconResponse and parcelled
 * field by field.
 */
package com.calvetra.sdk.qtracker.core.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvetra.sdk.qtracker.data.model.response.BeaconResponse;

/**
 * Identity of the beacon placed at a beacon node.
 */
public class QBeacon implements Parcelable {
    private String uuid;
    /**
     * Major and minor are ints as given by the response; no range is checked here.
     */
    private int major;
    private int minor;

    public QBeacon(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * A null response throws NullPointerException.
     */
    public static QBeacon convert(BeaconResponse response) {
        return new QBeacon(response.getUuid(), response.getMajor(), response.getMinor());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads uuid, major, minor in the order writeToParcel writes them; changing one side alone
     * misreads the rest.
     */
    protected QBeacon(Parcel in) {
        uuid = in.readString();
        major = in.readInt();
        minor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(major);
        dest.writeInt(minor);
    }

    /**
     * Used by QBeaconNode's readParcelable to rebuild the beacon.
     */
    public static final Creator<QBeacon> CREATOR = new Creator<QBeacon>() {
        @Override
        public QBeacon createFromParcel(Parcel in) {
            return new QBeacon(in);
        }

        @Override
        public QBeacon[] newArray(int size) {
            return new QBeacon[size];
        }
    };
}

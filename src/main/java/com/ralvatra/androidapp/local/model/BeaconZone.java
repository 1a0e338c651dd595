/*
 * Parcelable value object for a beacon zone, identified by uuid, major and minor, and carrying
 * either Android resource ids or plain strings for its name, description and image. Zones come
 * from the resource-id constructor, from setters, or from badge info through from, and move
 * between Android components through the parcel constructor and writeToParcel, which must keep the
 * same field order. Equality and hashing use only the beacon identity, so zones work as map keys
 * or set members whatever their display text.
 */
package com.ralvatra.androidapp.local.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvatra.androidapp.local.network.model.BadgeInformation;

public class BeaconZone implements Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them: uuid, major, minor, the
     * three resource ids, then the three strings; changing one side without the other scrambles
     * every field after the change.
     */
    protected BeaconZone(Parcel in) {
        uuid = in.readString();
        major = in.readInt();
        minor = in.readInt();
        nameRes = in.readInt();
        descriptionRes = in.readInt();
        imageRes = in.readInt();
        name = in.readString();
        description = in.readString();
        image = in.readString();
    }

    private String uuid;
    private int major;
    private int minor;
    /**
     * The three resource-id fields stay zero for zones built by from, which use the string fields
     * instead.
     */
    private int nameRes;
    private int descriptionRes;
    private int imageRes;

    /**
     * String counterparts of the resource ids, set by from; the resource-id constructor leaves
     * them null.
     */
    private String name;
    private String description;
    private String image;

    public BeaconZone() {
    }

    public BeaconZone(String uuid, int major, int minor, int nameRes, int descriptionRes, int imageRes) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.nameRes = nameRes;
        this.descriptionRes = descriptionRes;
        this.imageRes = imageRes;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public void setDescriptionRes(int descriptionRes) {
        this.descriptionRes = descriptionRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Two zones are equal when uuid, major and minor match. Names, descriptions, images and
     * resource ids are ignored, in hashCode too.
     */
    @Override
    public boolean equals(Object obj) {
        BeaconZone beaconZone = (BeaconZone) obj;
        return beaconZone.major == this.major && beaconZone.minor == this.minor && beaconZone.uuid.equals(this.uuid);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal zones hash alike; for example a uuid
        // hash of 7, major 1 and minor 10 gives (7*31+1)*31+10 = 6768.
        return (uuid.hashCode() * 31 + major) * 31 + minor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(nameRes);
        dest.writeInt(descriptionRes);
        dest.writeInt(imageRes);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
    }

    /**
     * Parcelable requires this; Android uses it to rebuild zones and arrays of zones from a
     * parcel.
     */
    public static final Creator<BeaconZone> CREATOR = new Creator<BeaconZone>() {
        @Override
        public BeaconZone createFromParcel(Parcel in) {
            return new BeaconZone(in);
        }

        @Override
        public BeaconZone[] newArray(int size) {
            return new BeaconZone[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves out name, description and image, so a zone built by from prints zeros for its
     * resource ids and shows none of its text.
     */
    @Override
    public String toString() {
        return "BeaconZone{" +
                "uuid='" + uuid + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                ", nameRes=" + nameRes +
                ", descriptionRes=" + descriptionRes +
                ", imageRes=" + imageRes +
                '}';
    }

    /**
     * Copies the beacon identity and the display text from badge info; the resource ids stay zero,
     * so callers must read getName, getDescription and getImage for such zones.
     */
    public static BeaconZone from(BadgeInformation.Info info) {
        BeaconZone zone = new BeaconZone();
        zone.setUuid(info.beacon);
        zone.setMajor(info.major);
        zone.setMinor(info.minor);
        zone.setName(info.title);
        zone.setDescription(info.description);
        zone.setImage(info.contentImageId);
        return zone;
    }
}

/*
 * Models a reply that bundles certificate settings, gifts, help entries, an event with its badges,
 * an about text, a version string and zones, each decoded by Jackson with unknown keys ignored.
 * Gift and Zone also implement Android's Parcelable, so they can be flattened into a Parcel and
 * rebuilt through their CREATOR fields. In each of those two classes, the order of fields in
 * writeToParcel must match the order the Parcel constructor reads them. A Zone can also be turned
 * into the app's SchoolArea model.
 */
package com.ralvatra.androidapp.local.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvatra.androidapp.local.model.SchoolArea;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MiscellaneousResponse {

    /**
     * Prints nested values through their own toString; Certificate, Help, Event, Gift and Zone
     * override it, while HelpData and BadgeInformation entries print in Object's default form.
     */
    @Override
    public String toString() {
        return "MiscellaneousResponse{" +
                "certificate=" + certificate +
                ", giftList=" + giftList +
                ", help=" + help +
                ", event=" + event +
                ", about='" + about + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", zones=" + zones +
                '}';
    }

    @JsonProperty("_certificate")
    public Certificate certificate;

    /**
     * Starts as an empty list, so a reply without "_gift" leaves no gifts rather than null; zones
     * below work the same way.
     */
    @JsonProperty("_gift")
    public List<Gift> giftList = new ArrayList<>();

    @JsonProperty("_help")
    public Help help;

    @JsonProperty("_event")
    public Event event;

    @JsonProperty("_about")
    public String about;

    /**
     * Jackson assigns only the keys that are present, so "1.0.0" remains when the reply omits
     * "_android_version".
     */
    @JsonProperty("_android_version")
    public String androidVersion = "1.0.0";

    @JsonProperty("_zone")
    public List<Zone> zones = new ArrayList<>();

    /**
     * Groups certificate settings read from JSON: user name x and y positions, image id, image
     * width and height, an enable flag, a minimum badge count and user name styling, with the size
     * taken from an Android-specific key; every int and boolean falls back to 0 or false when
     * absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Certificate {

        @JsonProperty("username_x")
        public int userNamePositionX;

        @JsonProperty("username_y")
        public int userNamePositionY;

        @JsonProperty("cert_image_id")
        public String certImageId;

        @JsonProperty("image_size_x")
        public int certWidth;

        @JsonProperty("image_size_y")
        public int certHeight;

        @JsonProperty("enable")
        public boolean enable;

        @JsonProperty("min_badge_for_cert_generation")
        public int minBadgeForCertGeneration;

        @JsonProperty("username_bold")
        public boolean userNameBold;

        @JsonProperty("username_color")
        public String userNameColor;

        @JsonProperty("android_username_size")
        public int userNameSize;

        @Override
        public String toString() {
            return "Certificate{" +
                    "certImageId='" + certImageId + '\'' +
                    ", certWidth=" + certWidth +
                    ", certHeight=" + certHeight +
                    ", enable=" + enable +
                    ", minBadgeForCertGeneration=" + minBadgeForCertGeneration +
                    ", userNameBold=" + userNameBold +
                    ", userNameColor='" + userNameColor + '\'' +
                    ", userNameSize=" + userNameSize +
                    ", userNamePositionX=" + userNamePositionX +
                    ", userNamePositionY=" + userNamePositionY +
                    '}';
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Help {

        @JsonProperty("display")
        public boolean display;

        @JsonProperty("title_HELP")
        public String title;

        @JsonProperty("data")
        public List<HelpData> data = new ArrayList<>();

        @Override
        public String toString() {
            return "Help{" +
                    "display=" + display +
                    ", title='" + title + '\'' +
                    ", data=" + data +
                    '}';
        }

        /**
         * Each entry holds an id, an icon id and its text, all as strings.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class HelpData {

            @JsonProperty("id")
            public String id;

            @JsonProperty("icon_id")
            public String iconId;

            @JsonProperty("text")
            public String text;
        }
    };

    /**
     * Comes from JSON and can also travel through a Parcel; redeemed starts false and is written
     * as the last byte of the parcel.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Gift implements Parcelable {

        @JsonProperty("id")
        public String id;

        @JsonProperty("name")
        public String name;

        @JsonProperty("nbOfBadges")
        public int numberOfBadges;

        @JsonProperty("image_id")
        public String imageId;

        @JsonProperty("important_notice")
        public String importanceNotice;

        @JsonProperty("redemption_instruction")
        public List<String> redemptionInstructionList;

        @JsonProperty("enable")
        public boolean enable;

        @JsonProperty("passcode")
        public String passcode;

        // client-side
        public boolean redeemed = false;

        /**
         * Jackson needs this no-argument constructor to create instances before filling fields,
         * because declaring the Parcel constructor removes Java's implicit default one.
         */
        public Gift() { }

        /**
         * Reads fields in exactly the order writeToParcel writes them: id, name, badge count,
         * image id, notice, instruction list, enable byte, passcode, redeemed byte. Reordering
         * either side shifts every later value, and each boolean comes back true for any nonzero
         * byte.
         */
        protected Gift(Parcel in) {
            id = in.readString();
            name = in.readString();
            numberOfBadges = in.readInt();
            imageId = in.readString();
            importanceNotice = in.readString();
            // Pairs with writeStringList in writeToParcel and rebuilds the instructions as an
            // ArrayList.
            redemptionInstructionList = in.createStringArrayList();
            enable = in.readByte() != 0;
            passcode = in.readString();
            redeemed = in.readByte() != 0;
        }

        /**
         * Android reads this static CREATOR field to rebuild Gift objects; createFromParcel hands
         * the parcel to the constructor above, and newArray returns an array of the given size
         * filled with nulls.
         */
        public static final Creator<Gift> CREATOR = new Creator<Gift>() {
            @Override
            public Gift createFromParcel(Parcel in) {
                return new Gift(in);
            }

            @Override
            public Gift[] newArray(int size) {
                return new Gift[size];
            }
        };

        @Override
        public String toString() {
            return "Gift{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", numberOfBadges=" + numberOfBadges +
                    ", imageId='" + imageId + '\'' +
                    ", importanceNotice='" + importanceNotice + '\'' +
                    ", redemptionInstructionList=" + redemptionInstructionList +
                    ", enable=" + enable +
                    ", passcode=" + passcode +
                    ", redeemed=" + redeemed +
                    '}';
        }

        /**
         * Returns 0, so no special contents such as file descriptors are flagged.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes each boolean as one byte, 1 for true and 0 for false; for example, enable true
         * and redeemed false write 1 before the passcode string and 0 after it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeInt(numberOfBadges);
            dest.writeString(imageId);
            dest.writeString(importanceNotice);
            dest.writeStringList(redemptionInstructionList);
            dest.writeByte((byte) (enable ? 1 : 0));
            dest.writeString(passcode);
            dest.writeByte((byte) (redeemed ? 1 : 0));
        }
    }

    /**
     * Groups an event's id, name, banner image id, badge list, collection flag and name styling.
     * eventFrom and eventTo are boxed Longs that stay null when their keys are absent, badgeList
     * starts empty and enableCollection starts false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Event {

        @JsonProperty("id")
        public String id;

        @JsonProperty("name")
        public String name;

        @JsonProperty("event_from")
        public Long eventFrom;

        @JsonProperty("event_to")
        public Long eventTo;

        @JsonProperty("banner_image_id")
        public String bannerImageId;

        @JsonProperty("badges")
        public List<BadgeInformation> badgeList = new ArrayList<>();

        @JsonProperty("enable_collection")
        public boolean enableCollection = false;

        @JsonProperty("name_color")
        public String nameColor;

        @JsonProperty("android_name_size")
        public int nameSize;

        @Override
        public String toString() {
            return "Event{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", eventFrom=" + eventFrom +
                    ", eventTo=" + eventTo +
                    ", bannerImageId='" + bannerImageId + '\'' +
                    ", badgeList=" + badgeList +
                    ", enableCollection=" + enableCollection +
                    ", nameColor='" + nameColor + '\'' +
                    ", nameSize='" + nameSize + '\'' +
                    '}';
        }
    }

    /**
     * Decoded by Jackson, flattened to a Parcel by writeToParcel, and turned into a SchoolArea by
     * toSchoolArea.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Zone implements Parcelable {

        @Override
        public String toString() {
            return "Zone{" +
                    "id=" + id +
                    ", seq=" + seq +
                    ", zoneName='" + zoneName + '\'' +
                    ", zoneLegend='" + zoneLegend + '\'' +
                    ", floorPlanId='" + floorPlanId + '\'' +
                    '}';
        }

        @JsonProperty("id")
        public int id;

        @JsonProperty("seq")
        public int seq;

        @JsonProperty("zoneName")
        public String zoneName;

        @JsonProperty("zoneLegend")
        public String zoneLegend;

        @JsonProperty("floorPlanId")
        public String floorPlanId;

        /**
         * Reads two ints, then three strings, in the same order writeToParcel writes them.
         */
        protected Zone(Parcel in) {
            id = in.readInt();
            seq = in.readInt();
            zoneName = in.readString();
            zoneLegend = in.readString();
            floorPlanId = in.readString();
        }

        /**
         * Kept for Jackson, because declaring the Parcel constructor removes the implicit default
         * constructor.
         */
        public Zone() { }

        /**
         * Android reads this static field to rebuild Zone objects from a Parcel; newArray returns
         * an array of nulls of the requested size.
         */
        public static final Creator<Zone> CREATOR = new Creator<Zone>() {
            @Override
            public Zone createFromParcel(Parcel in) {
                return new Zone(in);
            }

            @Override
            public Zone[] newArray(int size) {
                return new Zone[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes id and seq as ints, then the name, legend and floor plan id as strings; any
         * change here needs the same change in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(seq);
            dest.writeString(zoneName);
            dest.writeString(zoneLegend);
            dest.writeString(floorPlanId);
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public String getZoneName() {
            return zoneName;
        }

        public void setZoneName(String zoneName) {
            this.zoneName = zoneName;
        }

        public String getZoneLegend() {
            return zoneLegend;
        }

        public void setZoneLegend(String zoneLegend) {
            this.zoneLegend = zoneLegend;
        }

        public String getFloorPlanId() {
            return floorPlanId;
        }

        public void setFloorPlanId(String floorPlanId) {
            this.floorPlanId = floorPlanId;
        }

        /**
         * Turns the int id into text, so id 12 becomes "12", and passes it with seq, zone name and
         * legend to SchoolArea; floorPlanId is not carried over.
         */
        public SchoolArea toSchoolArea() {
            return new SchoolArea(String.valueOf(id), seq, zoneName, zoneLegend);
        }
    }
}

/*
 * Holds one badge for the badge screens and carries it between components as a Parcelable. from()
 * fills it from a server record, taking id, image and code from the top level and the rest from
 * its nested info, while the public constructor builds a fixed badge from resource ids. The Parcel
 * constructor and writeToParcel move all thirteen fields in one shared order.
 */
package com.ralvatra.androidapp.local.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvatra.androidapp.local.network.model.BadgeInformation;

/**
 * A badge, either from the server (from()) or fixed from resource ids (the constructor). Server
 * badges keep their resource ids at 0; fixed badges keep the server fields null.
 */
public class Badge implements Parcelable {

    private String id;
    private int order;
    private String name;
    private String image;
    private String code;
    private String location;
    private String pdfUrl;
    private boolean showURLAfterGetBadge;
    private String showMessageBeforeGetBadge;
    private BeaconZone relatedBeaconZone;
    private int nameRes;
    private int activeImageRes;
    private int inactiveImageRes;

    /**
     * Used only by from(), so a server badge starts with every field zero, false or null before it
     * is filled.
     */
    private Badge() {
    }

    public Badge(String id, int order, int nameRes, int activeImageRes, int inactiveImageRes) {
        this.id = id;
        this.order = order;
        this.nameRes = nameRes;
        this.activeImageRes = activeImageRes;
        this.inactiveImageRes = inactiveImageRes;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Badge(Parcel in) {
        id = in.readString();
        order = in.readInt();
        name = in.readString();
        image = in.readString();
        code = in.readString();
        location = in.readString();
        pdfUrl = in.readString();
        // A boolean travels as one byte, 1 for true; any nonzero byte reads back as true.
        showURLAfterGetBadge = in.readByte() != 0;
        showMessageBeforeGetBadge = in.readString();
        // The nested zone is rebuilt with BeaconZone's class loader; a null zone, as on fixed
        // badges, is written and read back as null.
        relatedBeaconZone = in.readParcelable(BeaconZone.class.getClassLoader());
        nameRes = in.readInt();
        activeImageRes = in.readInt();
        inactiveImageRes = in.readInt();
    }

    /**
     * The code doubles as the QR code text. A missing "_show_url_after_get_badge" reads as false.
     */
    public static Badge from(BadgeInformation information) {
        Badge badge = new Badge();
        badge.id = information.id;
        badge.image = information.image;
        badge.code = information.code;
        // Every field from here on reads information.info, so a record without info throws a
        // NullPointerException at this line.
        badge.order = information.info.order;
        badge.name = information.info.title;
        badge.location = information.info.location;
        badge.pdfUrl = information.info.pdfUrl;
        badge.showURLAfterGetBadge = Boolean.TRUE.equals(information.info.showURL);
        badge.showMessageBeforeGetBadge = information.info.showMessageBeforeGetBadge;
        // The beacon zone is derived from the same info block as the fields above.
        badge.relatedBeaconZone = BeaconZone.from(information.info);
        return badge;
    }

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the same value as getCode.
     */
    public String getQrCode() {
        return code;
    }

    public String getLocation() {
        return location;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public boolean getShowURLAfterGetBadge() {
        return showURLAfterGetBadge;
    }

    public String getShowMessageBeforeGetBadge() {
        return showMessageBeforeGetBadge;
    }

    public BeaconZone getRelatedBeaconZone() {
        return relatedBeaconZone;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getActiveImageRes() {
        return activeImageRes;
    }

    public int getInactiveImageRes() {
        return inactiveImageRes;
    }

    /**
     * The write order here must stay in step with the Parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(order);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(code);
        dest.writeString(location);
        dest.writeString(pdfUrl);
        dest.writeByte((byte) (showURLAfterGetBadge ? 1 : 0));
        dest.writeString(showMessageBeforeGetBadge);
        // Passes the flags on so the zone writes itself under the same parcel flags.
        dest.writeParcelable(relatedBeaconZone, flags);
        dest.writeInt(nameRes);
        dest.writeInt(activeImageRes);
        dest.writeInt(inactiveImageRes);
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Badge, for example from an intent
     * extra; it delegates to the Parcel constructor.
     */
    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}

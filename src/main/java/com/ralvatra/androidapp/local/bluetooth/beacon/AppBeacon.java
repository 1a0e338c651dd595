package com.ralvatra.androidapp.local.bluetooth.beacon;

import com.calvetra.sdk.qtracker.core.model.location.QBeacon;

import java.util.Locale;
import java.util.Objects;

/**
 * An iBeacon identity. Two beacons are equal when uuid (in any letter case), major and minor
 * match.
 */
public class AppBeacon {
    private String uuid;
    private int major;
    private int minor;

    /**
     * The uuid is kept in lower case, so equals and hashCode ignore letter case.
     */
    public AppBeacon(String uuid, int major, int minor) {
        this.uuid = uuid == null ? null : uuid.toLowerCase(Locale.ROOT);
        this.major = major;
        this.minor = minor;
    }

    public static AppBeacon convert(QBeacon beacon) {
        return new AppBeacon(beacon.getUuid(), beacon.getMajor(), beacon.getMinor());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppBeacon)) {
            return false;
        }
        AppBeacon appBeacon = (AppBeacon) obj;
        return appBeacon.major == this.major && appBeacon.minor == this.minor && Objects.equals(appBeacon.uuid, this.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, major, minor);
    }

    @Override
    public String toString() {
        return "AppBeacon{" +
                "uuid='" + uuid + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                '}';
    }
}

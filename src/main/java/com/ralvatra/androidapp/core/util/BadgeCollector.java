package com.ralvatra.androidapp.core.util;

import android.text.TextUtils;

import com.ralvatra.androidapp.local.bluetooth.beacon.AppBeacon;
import com.ralvatra.androidapp.local.model.Badge;
import com.ralvatra.androidapp.local.model.BeaconZone;
import com.ralvatra.androidapp.modules.main.AppCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns detected beacons into obtained badges, using a beacon-to-badge map built from the badges
 * in AppCache.
 */
public class BadgeCollector {

    private static BadgeCollector sInstance;

    private Map<AppBeacon, Badge> mBeaconBadgeMap = new HashMap<>();

    public static synchronized BadgeCollector getInstance() {
        if (sInstance == null) {
            sInstance = new BadgeCollector();
        }
        return sInstance;
    }

    /**
     * Rebuilds the map from AppCache's badge list. Badges whose zone has no uuid are left out.
     */
    public void updateBeaconFilter() {
        Map<AppBeacon, Badge> beaconBadgeMap = new HashMap<>();
        for (Badge badge : AppCache.getInstance().getBadgeList()) {
            BeaconZone zone = badge.getRelatedBeaconZone();
            if (zone != null && !TextUtils.isEmpty(zone.getUuid())) {
                beaconBadgeMap.put(new AppBeacon(zone.getUuid(), zone.getMajor(), zone.getMinor()), badge);
            }
        }
        mBeaconBadgeMap = beaconBadgeMap;
    }

    /**
     * Obtains at most one badge per call: the first detected beacon whose badge is not yet
     * obtained. Each obtained badge opens its own alert, so the rest wait for the next scan.
     */
    public void collectByDetectedBeacon(List<AppBeacon> beacons) {
        for (AppBeacon beacon : beacons) {
            Badge badge = mBeaconBadgeMap.get(beacon);
            if (badge != null && !AppCache.getInstance().getBadgeStatus(badge.getId())) {
                AppCache.getInstance().obtainBadge(badge);
                return;
            }
        }
    }
}

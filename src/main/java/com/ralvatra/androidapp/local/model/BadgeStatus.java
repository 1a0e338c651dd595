/*
 * Map-backed record of badges, mapping each badge id to a flag and counting the ids whose flag is
 * true.
 */
package com.ralvatra.androidapp.local.model;

import java.util.HashMap;
import java.util.Map;

public class BadgeStatus {
    private static final String TAG = "BadgeStatus";

    private Map<String, Boolean> status = new HashMap<>();

    public BadgeStatus() {

    }

    public Map<String, Boolean> getStatus() {
        return status;
    }

    /**
     * Returns null for an id that was never recorded, so callers must not unbox the result
     * blindly.
     */
    public Boolean getStatus(String badgeId) {
        return status.get(badgeId);
    }

    /**
     * Replaces the backing map itself, so later obtainBadge calls write into the map the caller
     * passed.
     */
    public void setStatus(Map<String, Boolean> status) {
        this.status = status;
    }

    public void obtainBadge(String badgeId) {
        status.put(badgeId, true);
    }

    /**
     * Counts only true entries, and each value is unboxed, so every stored flag must be non-null.
     */
    public int getObtainedCount() {
        int count = 0;
        for (Boolean value : status.values()) {
            if (value) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String toString() {
        return "BadgeCollectStatus{" +
                "status=" + status +
                '}';
    }
}

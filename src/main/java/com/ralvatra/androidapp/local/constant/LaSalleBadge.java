package com.ralvatra.androidapp.local.constant;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.local.model.Badge;

public class LaSalleBadge {

    /**
     * Fixed badges of the older badges page, built from resource ids. They have no beacon zone.
     */
    public static final Badge[] BADGES = {
            new Badge("badge-1", 1, R.string.badge_fixed_name_1, R.drawable.badge_fixed_active, R.drawable.badge_fixed_inactive),
            new Badge("badge-2", 2, R.string.badge_fixed_name_2, R.drawable.badge_fixed_active, R.drawable.badge_fixed_inactive),
            new Badge("badge-3", 3, R.string.badge_fixed_name_3, R.drawable.badge_fixed_active, R.drawable.badge_fixed_inactive)
    };
}

package com.ralvatra.androidapp.local.constant;

import com.ralvatra.androidapp.local.model.SchoolArea;

import java.util.ArrayList;
import java.util.List;

public class LaSalleSchoolArea {

    /**
     * Replaced by the zones of each miscellaneous download (AppCache.setMiscellaneous).
     */
    public static List<SchoolArea> newAreas = new ArrayList<>();
}

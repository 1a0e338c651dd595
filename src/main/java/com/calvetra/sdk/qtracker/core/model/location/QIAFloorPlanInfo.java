/*
 * Copies one id from an IAMappingResponse; the id has no getter, so toString is the only way it
 * leaves the object.
 */
package com.calvetra.sdk.qtracker.core.model.location;

import com.calvetra.sdk.qtracker.data.model.response.IAMappingResponse;

/**
 * Indoor-positioning id mapped to a floor plan.
 */
public class QIAFloorPlanInfo {
    private String iaFloorPlanId;

    public QIAFloorPlanInfo(String iaFloorPlanId) {
        this.iaFloorPlanId = iaFloorPlanId;
    }

    public static QIAFloorPlanInfo convert(IAMappingResponse response) {
        return new QIAFloorPlanInfo(response.getIaFloorPlanId());
    }

    /**
     * Prints the id in single quotes, e.g. QIAFloorPlanInfo{iaFloorPlanId='abc'}.
     */
    @Override
    public String toString() {
        return "QIAFloorPlanInfo{" +
                "iaFloorPlanId='" + iaFloorPlanId + '\'' +
                '}';
    }
}

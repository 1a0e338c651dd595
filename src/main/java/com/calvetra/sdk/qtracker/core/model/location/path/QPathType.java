package com.calvetra.sdk.qtracker.core.model.location.path;

/**
 * How a path is walked. Parcels store the constant name, so names must not change.
 */
public enum QPathType {
    NORMAL, ESCALATOR, LIFT, STAIR
}

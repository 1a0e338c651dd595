package com.calvetra.sdk.qtracker.core.model.location.path;

/**
 * Whether the server found a route. Parcels store the constant name.
 */
public enum QRouteResult {
    EXIST, NOT_FOUND
}

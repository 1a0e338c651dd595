/*
 * Marker type with no members that every presenter's view type must implement.
 */
package com.ralvatra.sdk.qtracker.ui.core.base;

public interface QBaseView {
}

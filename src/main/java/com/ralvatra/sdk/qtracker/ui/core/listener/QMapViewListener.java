/*
 * Callback that is told which QNode is now selected on the map view.
 */
package com.ralvatra.sdk.qtracker.ui.core.listener;

import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

public interface QMapViewListener {

    void onUpdatedNodeSelection(QNode selectedNode);
}

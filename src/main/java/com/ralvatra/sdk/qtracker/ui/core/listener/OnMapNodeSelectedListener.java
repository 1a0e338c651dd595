/*
 * Callback that receives the QNode picked on the map.
 */
package com.ralvatra.sdk.qtracker.ui.core.listener;

import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

public interface OnMapNodeSelectedListener {
    void onMapNodeSelected(QNode node);
}

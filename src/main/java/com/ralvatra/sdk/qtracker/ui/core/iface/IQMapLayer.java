/*
 * Base for map layers that are bound to a QMapView. attach stores the view and registers the layer
 * as that view's floor-plan change listener, and only then passes the view on to IMapLayer's
 * attach. getQMapView returns null until attach has run.
 */
package com.ralvatra.sdk.qtracker.ui.core.iface;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvatra.sdk.qtracker.ui.modules.base.mapView.mapLayer.IMapLayer;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;

public abstract class IQMapLayer<T> extends IMapLayer implements QMapView.OnChangedFloorPlanListener {

    private QMapView qMapView;

    public IQMapLayer(Context context) {
        super(context);
    }

    public IQMapLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IQMapLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void attach(QMapView mapView) {
        this.qMapView = mapView;
        this.qMapView.addOnChangedFloorPlanListener(this);

        super.attach(mapView);
    }

    public QMapView getQMapView() {
        return qMapView;
    }
}

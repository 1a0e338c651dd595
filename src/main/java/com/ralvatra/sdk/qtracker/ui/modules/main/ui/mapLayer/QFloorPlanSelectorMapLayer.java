/*
 * Map layer that shows a floor-plan selector for the current building and rebuilds it only when
 * the building changes. onChangedFloorPlan ignores null input and floor plans in the same
 * building, records the new building id, clears the layer, and asks the subclass's onCreateView
 * for a view built from the building's floor-plan list, read from the map view. The subclass
 * reports a choice through onSelectedFloorPlan, which switches the map to that floor plan.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvatra.sdk.qtracker.ui.core.iface.IQMapLayer;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;
import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;

import java.util.List;

public abstract class QFloorPlanSelectorMapLayer extends IQMapLayer {
    private static final String TAG = "QFloorPlanSelectorMapLayer";

    private View selectorView;
    /**
     * Null until the first floor plan arrives, so the first non-null floor plan always builds a
     * selector.
     */
    private String currentBuildingId;

    @Override
    public boolean isPinToMap() {
        return false;
    }

    public QFloorPlanSelectorMapLayer(Context context) {
        super(context);
    }

    public QFloorPlanSelectorMapLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QFloorPlanSelectorMapLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateViewLocation() {

    }

    @Override
    public void attach(QMapView mapWrapperView) {
        super.attach(mapWrapperView);
    }

    @Override
    public void onChangedFloorPlan(QFloorPlan floorPlan){
        if(floorPlan == null){
            return;
        }

        // Moving between floors of one building keeps the existing selector.
        if(floorPlan.getBuildingId().equals(currentBuildingId)){
            return;
        }

        this.currentBuildingId = floorPlan.getBuildingId();

        // Old selector views are dropped before the new one is created.
        removeAllViews();

        selectorView = onCreateView((LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE), this, getQMapView().getCurrentBuildingDetail().getFloorPlanList());
        // The subclass may already have attached the view to this layer through the ViewGroup it
        // was given, and adding it a second time would throw.
        if (selectorView.getParent() == null) {
            addView(selectorView);
        }
    }
    @Override
    public void onChangeFloorPlanFail() {

    }

    public abstract View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, List<QFloorPlan> floorPlanList);

    /**
     * Entry point for subclass selector views; it moves the map to the chosen floor plan.
     */
    public void onSelectedFloorPlan(QFloorPlan selectedFloorPlan) {
        getQMapView().setFloorPlan(selectedFloorPlan, true);
    }


}

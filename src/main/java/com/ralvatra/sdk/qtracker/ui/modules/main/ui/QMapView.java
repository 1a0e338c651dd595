/*
 * A map view that loads floor-plan images, moves the camera, and drives node-selection and
 * navigation layers, while also acting as the view for a preload presenter. initMap either reports
 * ready at once, when the project cache is already filled, or logs in and preloads behind a
 * loading layer, firing the stored ready listener when the preload succeeds. Every setFloorPlan
 * overload ends in the listener-taking variant. That variant shows the loading layer, waits for
 * the next layout pass, downloads the plan's bitmap, and rebuilds the map from it. It then updates
 * the current floor plan and building, notifies the registered listeners, and finally runs the
 * per-call listener. The navigation methods forward to the navigation layer only while a route is
 * set.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.ralvatra.sdk.qtracker.ui.core.QNodeMapLayerConfig;
import com.ralvatra.sdk.qtracker.ui.core.iface.IQMapLayer;
import com.ralvatra.sdk.qtracker.ui.core.listener.QMapViewListener;
import com.ralvatra.sdk.qtracker.ui.core.util.QTrackerUtils;
import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QFloorPlanInfo;
import com.ralvatra.sdk.qtracker.ui.local.model.QPoiInfo;
import com.alexvasilkov.gestures.State;
import com.ralvatra.sdk.qtracker.ui.modules.base.mapView.MapConfigs;
import com.ralvatra.sdk.qtracker.ui.modules.base.mapView.MapView;
import com.ralvatra.sdk.qtracker.ui.modules.base.mapView.MapWrapperView;
import com.ralvatra.sdk.qtracker.ui.modules.main.contract.QPreLoadContract;
import com.ralvatra.sdk.qtracker.ui.modules.main.presenter.QPreLoadPresenter;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.QLoadingLayer;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.QNavigationMapLayer;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.QNodeMapLayer;
import com.calvetra.sdk.qtracker.core.model.location.QBuildingDetail;
import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.data.listener.QDataCallback;

import java.util.ArrayList;
import java.util.List;

public class QMapView extends MapWrapperView implements QPreLoadContract.View {

    private final String TAG = QMapView.class.getSimpleName();

    /**
     * Created with the view but attached only in initMap, so it reports back only after a preload
     * has been requested.
     */
    private QPreLoadContract.Presenter mPreLoadPresenter;

    private QLoadingLayer loadingLayer;

    /**
     * Changed only after a floor-plan image downloads successfully, so a failed load leaves the
     * previous floor plan in place.
     */
    private QFloorPlan currentFloorPlan;

    private QBuildingDetail currentBuildingDetail;

    /**
     * Created on first add. Duplicates are allowed, and a listener added twice is called twice.
     */
    private List<OnChangedFloorPlanListener> onChangedFloorPlanListeners;

    private QMapViewListener mapViewListener;

    private QNodeMapLayer nodeMapLayer;

    private QNavigationMapLayer navigationMapLayer;

    /**
     * Held only while a preload started by initMap is pending, and cleared once it has fired.
     */
    private OnMapInitReadyListener onMapInitReadyListener;

    public QMapView(Context context) {
        super(context);

        construct();
    }

    public QMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        construct();
    }

    public QMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        construct();
    }

    /**
     * Every constructor calls this. The node layer allows entity nodes to be selected, and the
     * loading layer starts with a null custom view. Both map layers go through the overridden
     * addMapLayer, so each is attached to this view.
     */
    private void construct(){

        mPreLoadPresenter =  new QPreLoadPresenter(getContext());

        nodeMapLayer = new QNodeMapLayer(getContext(), new QNodeMapLayerConfig.Builder(getContext())
                .enableEntityNodeSelection()
                .build());


        loadingLayer = new QLoadingLayer(getContext(), null);
        navigationMapLayer = new QNavigationMapLayer(getContext());

        addMapLayer(nodeMapLayer);
        addMapLayer(navigationMapLayer);

    }

    private void startLoading(){
        // Removing first means repeated startLoading calls never try to add the same child view
        // twice.
        removeView(loadingLayer);
        addView(loadingLayer);
        loadingLayer.show();
    }

    private void finishLoading(){
        loadingLayer.hide();
        removeView(loadingLayer);
        // No floor plan may have been loaded yet (e.g. right after preloading)
        if(currentBuildingDetail != null){
            System.out.println("QMapView finishLoading currentBuildingDetail.getFloorPlanList(): " + currentBuildingDetail.getFloorPlanList());
        }

    }

    public void addOnChangedFloorPlanListener(OnChangedFloorPlanListener listener){
        if(onChangedFloorPlanListeners == null){
            onChangedFloorPlanListeners = new ArrayList<>();
        }

        onChangedFloorPlanListeners.add(listener);
    }

    public void removeOnChangedFloorPlanListener(OnChangedFloorPlanListener listener){
        if(onChangedFloorPlanListeners == null)
            return;

        // Only the first matching entry is removed, so a listener added twice still gets one
        // callback.
        onChangedFloorPlanListeners.remove(listener);
    }

    /**
     * loadingView 를 설정한다.
     */
    public void setLoadingLayer(View loadingView) {

        // Refused while the layer is shown, because finishLoading hides and removes whatever
        // instance the field holds, and the old layer would then stay on screen.
        if(loadingLayer.isShown()){
            Log.e(TAG, "You cannot set loading view when it is shown");
            return;
        }

        loadingLayer = new QLoadingLayer(getContext(), loadingView);
    }

    public void setLoadingLayer(QLoadingLayer loadingLayer){
        if(this.loadingLayer.isShown()){
            Log.e(TAG, "You cannot set loading view when it is shown");
            return;
        }

        this.loadingLayer = loadingLayer;
    }

    public void setMapViewListener(QMapViewListener mapViewListener){
        this.mapViewListener = mapViewListener;
    }

    /**
     * The layer is attached to this view before being registered with the base class.
     */
    public void addMapLayer(IQMapLayer mapLayer){
        mapLayer.attach(this);

        super.addMapLayer(mapLayer);
    }

    /**
     * If the cache is already filled, the listener runs synchronously. Otherwise it is stored,
     * replacing any listener from an earlier pending call, and it runs from onPreLoadSuccess.
     */
    public void initMap(OnMapInitReadyListener listener){

        if(QProjectCache.getInstance() != null && QProjectCache.isCached()){
            listener.onMapInitReady();
        }
        else{
            Log.d(TAG, "QProjectCache is not preloaded, attempt to preload now.");

            this.onMapInitReadyListener = listener;

            this.mPreLoadPresenter.attach(this);
            // This creates QTrackerCache.selectedInstance, which setFloorPlan later uses to
            // download floor-plan images.
            this.mPreLoadPresenter.loginAndPreLoad();
            startLoading();

        }
    }


    /**
     * The first floor plan marked as default wins. The building must be in the cache and must have
     * at least one floor plan for the fallback below.
     */
    public void setBuildingDefaultFloorPlan(String buildingId, boolean isFocusToDefault){
        QBuildingDetail building = QProjectCache.getInstance().getBuildingDetail(buildingId);

        boolean isDefaultSet = false;
        for(QFloorPlan fp : building.getFloorPlanList()){

            if(fp.isDefault()){
                setFloorPlan(fp, isFocusToDefault);
                isDefaultSet = true;
                break;
            }
        }

        /**
         * 서버로부터 디폴트 층 정보를 받지 못했을 때 즉 설정이 안되었을 때 첫번째 층으로 설정한다.
         */
        if(!isDefaultSet){
            setFloorPlan(building.getFloorPlanList().get(0), isFocusToDefault);
        }
    }

    /**
     * Looks up the floor plan by id in the preloaded cache. Both id overloads therefore need a
     * completed preload.
     */
    public void setFloorPlan(String floorPlanId, boolean isFocusToDefault){
        setFloorPlan(QProjectCache.getInstance().getFloorPlan(floorPlanId), isFocusToDefault);
    }

    public void setFloorPlan(String floorPlanId, State state){
        setFloorPlan(QProjectCache.getInstance().getFloorPlan(floorPlanId), state);
    }

    /**
     * On success with isFocusToDefault, the camera moves to the plan's default center, zoom and a
     * rotation of 0. On failure, nothing happens beyond the registered-listener notification.
     */
    public void setFloorPlan(final QFloorPlan floorPlan, final boolean isFocusToDefault){
        Log.d(TAG, "QMapView setFloorPlan called");
        setFloorPlan(floorPlan, new OnChangedFloorPlanListener() {
            @Override
            public void onChangedFloorPlan(QFloorPlan floorPlan) {

                if (isFocusToDefault) {
                    Log.d(TAG, "QMapView onChangedFloorPlan");

                    QFloorPlanInfo floorPlanInfo = new QFloorPlanInfo(floorPlan);

                    Log.d(TAG, "QMapView onChangedFloorPlan debug 1");
                    // A missing default zoom gives a map zoom of 1, used as is. A value that is
                    // present is first converted through getMapZoomByQTrackerZoom.
                    float zoomLevel = floorPlanInfo.getDefaultZoomLevel() == null ? 1 : getMapZoomByQTrackerZoom(floorPlanInfo.getDefaultZoomLevel().floatValue());

                    Log.d(TAG, "QMapView onChangedFloorPlan debug 2");
                    // A missing default center falls back to the center point of the map's bitmap.
                    PointF center = floorPlanInfo.getDefaultCenter() == null ? getMap().centerPointInBitmap() : floorPlanInfo.getDefaultCenter();

                    float rotation = 0;

                    Log.d(TAG, "setFloorPlan zoomLevel: " + zoomLevel + ", center: " + center);

                    State s = new MapView.CameraStateBuilder(getMap()).translateTo(center).build();

                    animateCameraState(s);

                    // Each builder is seeded with the previous state s, so the zoom keeps the
                    // translation and the rotation below keeps both.
                    s = new MapView.CameraStateBuilder(getMap(), s).zoomTo(zoomLevel).build();

                    animateCameraState(s);

                    s = new MapView.CameraStateBuilder(getMap(), s).rotateTo(rotation).build();

                    animateCameraState(s);
                }
            }

            @Override
            public void onChangeFloorPlanFail() {

            }
        });

    }

    /**
     * After the image loads, the camera is moved to the given center, zoom and rotation, in that
     * order.
     */
    public void setFloorPlan(final QFloorPlan floorPlan, final PointF center, final float zoomLevel, final float rotation){

        setFloorPlan(floorPlan, new OnChangedFloorPlanListener() {
            @Override
            public void onChangedFloorPlan(QFloorPlan floorPlan) {
                State s = new MapView.CameraStateBuilder(getMap()).translateTo(center).build();

                animateCameraState(s);

                s = new MapView.CameraStateBuilder(getMap(), s).zoomTo(zoomLevel).build();

                animateCameraState(s);

                s = new MapView.CameraStateBuilder(getMap(), s).rotateTo(rotation).build();

                animateCameraState(s);
            }

            @Override
            public void onChangeFloorPlanFail() {

            }
        });

    }

    /**
     * @param cameraState 이 파라미터는 null 일 수 있음. 이 경우 state 를 변경하지 않음
     */
    public void setFloorPlan(final QFloorPlan floorPlan, final State cameraState){

        setFloorPlan(floorPlan, new OnChangedFloorPlanListener() {
            @Override
            public void onChangedFloorPlan(QFloorPlan floorPlan) {
                if(cameraState != null){
                    animateCameraState(cameraState);
                }
            }

            @Override
            public void onChangeFloorPlanFail() {

            }
        });

    }

    /**
     * All the other overloads end here. The listener may be null.
     */
    public void setFloorPlan(final QFloorPlan floorPlan, final OnChangedFloorPlanListener listener){

        // Registered listeners hear about a same-plan request at once. No early return follows, so
        // the reload below still runs and notifies them again on success.
        if(this.currentFloorPlan != null && this.currentFloorPlan.getId().equals(floorPlan.getId())){
            notifyChangedFloorPlan(true, floorPlan);
        }

        startLoading();

        // The download is deferred until the next layout pass. The observer removes itself first,
        // so each call downloads once.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                QMapView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // QTrackerCache.selectedInstance must already exist, as it does after initMap's
                // login.
                QTrackerCache.selectedInstance.obtainDataManager(getContext()).getBitmapManager()
                        .downloadAsBitmap(floorPlan.getImageId(), new QDataCallback<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap data) {
                        Log.d(TAG, "setFloorPlan load map image onSuccess");

                        currentFloorPlan = floorPlan;
                        // The building detail comes from the preloaded cache, using the floor
                        // plan's building id.
                        currentBuildingDetail = QProjectCache.getInstance().getBuildingDetail(floorPlan.getBuildingId());

                        // Rebuilds the map from the downloaded bitmap before any listener runs, so
                        // camera moves made in the callbacks act on the new image.
                        onCreate(new MapConfigs(data));

                        notifyChangedFloorPlan(true, floorPlan);

                        // Registered listeners run before the loading layer is removed, and the
                        // per-call listener runs after it, so its camera animations play on a
                        // visible map.
                        finishLoading();
                        if (listener != null) {
                            listener.onChangedFloorPlan(floorPlan);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        finishLoading();
                        // Registered listeners get a failure notice, and currentFloorPlan keeps
                        // its earlier value.
                        notifyChangedFloorPlan(false, null);
                        if (listener != null) {
                            listener.onChangeFloorPlanFail();
                        }
                    }
                });
            }
        });
    }

    public float getMapZoomByQTrackerZoom(double qTrackerZoom) {

        Log.d(TAG, "QMApView getMapZoomByQTrackerZoom getContext():" + getContext() +", getMap(): " + getMap() + ", getMap().getWidth(): " + getMap().getWidth() + ", getMap().getController(): " + getMap().getController());
        Log.d(TAG, "getMap().getController().getSettings(): " + getMap().getController().getSettings());
        Log.d(TAG, "getMap().getController().getSettings().getImageW(): " + getMap().getController().getSettings().getImageW());
        // The result depends on the map's current width and the loaded image's width, so it needs
        // a floor plan that has already been created into the map.
        return QTrackerUtils.getMapZoomByQTrackerZoom(getContext(), getMap().getWidth(), getMap().getController().getSettings().getImageW(), qTrackerZoom);
    }

    private void notifyChangedFloorPlan(boolean isSuccess, QFloorPlan floorPlan){
        Log.d(TAG, "QMAPView notifyChangedFloorPlan");

        if(onChangedFloorPlanListeners == null)
            return;

        if(isSuccess){
            for(OnChangedFloorPlanListener listener : onChangedFloorPlanListeners){
                listener.onChangedFloorPlan(floorPlan);
            }
        }
        else{
            for(OnChangedFloorPlanListener listener : onChangedFloorPlanListeners){
                listener.onChangeFloorPlanFail();
            }
        }
    }


    public boolean isNavigating(){
        // A route counts as navigation only while it is non-null, so passing null to
        // startNavigating also ends it.
        return navigationMapLayer != null && navigationMapLayer.getRoute() != null;
    }

    public void startNavigating(QRoute route){

        if(navigationMapLayer == null)
            return;

        navigationMapLayer.setRoute(route);

    }

    /**
     * 이전에 시작한 라우팅을 중단한다.
     * 라우팅을 시작하지 않았다면 아무 작업도 수행하지 않는다.
     */
    public void stopNavigating(){
        if(!isNavigating())
            return;

        navigationMapLayer.setRoute(null);
    }

    public void selectNextNavigationNode(){
        if(!isNavigating())
            return;

        navigationMapLayer.selectNextNode();
    }

    public void selectPreviousNavigationNode(){
        if(!isNavigating())
            return;

        navigationMapLayer.selectPreviousNode();
    }

    public void focusCurrentNavigationNode(){
        if(!isNavigating())
            return;

        navigationMapLayer.focusCurrentNode();
    }

    public boolean isSelectedFirstNavigationNode(){
        if(!isNavigating())
            return false;

        return navigationMapLayer.isSelectedFirstNode();
    }

    public boolean isSelectedLastNavigationNode(){
        if(!isNavigating())
            return false;

        return navigationMapLayer.isSelectedLastNode();
    }

    /**
     * @return 선택중인 항해 노드의 index 를 반환(index 는 노드의 모든 path 에서의 index 이다.) 만약 선택중인 노드가 없으면 -1 을 반환한다.
     */
    public int getSelectedNavigationNodeIndex(){
        // Returns -1 when no route is set, in addition to whatever the layer returns.
        if(!isNavigating())
            return -1;

        return navigationMapLayer.getSelectedNodeIndex();
    }


    @Override
    public void animateCameraState(@NonNull State state) {
        getMap().animateCameraState(state);
    }

    /**
     * The entity node is selected only after its floor plan's image has loaded. If the load fails,
     * nothing is selected.
     */
    public void selectNode(final QEntityNode entityNode){

        setFloorPlan(QProjectCache.getInstance().getFloorPlan(entityNode.getFloorPlanId()), new OnChangedFloorPlanListener() {
            @Override
            public void onChangedFloorPlan(QFloorPlan floorPlan) {
                nodeMapLayer.selectEntityNode(entityNode);
            }

            @Override
            public void onChangeFloorPlanFail() {

            }
        });

    }

    public void unselectNode(){

        nodeMapLayer.removeNodeSelection();
    }

    /**
     * The target zoom starts at 5. A POI zoom is converted, raised by 0.005 and floored at 5, and
     * then a converted POI max zoom caps it, even below 5. For example, a converted zoom of 3.0
     * becomes 3.005, is floored to 5, and a converted max of 4 then lowers it to 4.
     */
    public void onSelectedNode(QNode node){
        if(node != null){
            float targetZoom = 5;
            if(node instanceof QEntityNode){
                QPoiInfo poi = new QPoiInfo((QEntityNode)node);
                if( poi.getZoom() != null){
                    targetZoom = getMapZoomByQTrackerZoom(poi.getZoom());
                    targetZoom += 0.005f;
                    if(targetZoom <= 5)
                        targetZoom = 5;
                }

                if(poi.getZoomMax() != null){
                    float max = getMapZoomByQTrackerZoom(poi.getZoomMax());
                    if(max < targetZoom){
                        targetZoom = max;
                    }
                }
            }

            State s = new MapView.CameraStateBuilder(getMap()).translateTo(new PointF(node.getX(), node.getY())).build();

            animateCameraState(s);

            s = new MapView.CameraStateBuilder(getMap(), s).zoomTo(targetZoom).build();

            animateCameraState(s);

        }
        // The listener is told even when node is null, which signals a cleared selection without
        // any camera move.
        if(mapViewListener != null){
            mapViewListener.onUpdatedNodeSelection(node);
        }

    }

    private void onInitError(){
        Toast.makeText(getContext(), "Map initialization failed", Toast.LENGTH_SHORT).show();
    }

    public interface OnChangedFloorPlanListener{

        void onChangedFloorPlan(QFloorPlan floorPlan);

        void onChangeFloorPlanFail();
    }


    public interface OnMapInitReadyListener{

        /**
         * 맵이 초기화되었을때 호출됨. 이 이벤트 콜 전까지는 setFloorPlan 등 맵 관련 작업을 할 수 없다.
         */
        void onMapInitReady();
    }

    /**
     * Intentionally empty, because readiness is signalled only by the preload result.
     */
    @Override
    public void onAuthenticationSuccess(String uid) {

    }

    /**
     * When login was started by loginAndPreLoad, onPreLoadFail follows this call.
     */
    @Override
    public void onAuthenticationFail() {
        finishLoading();
        onInitError();
    }

    @Override
    public void onPreLoadSuccess(QProjectCache cache) {
        finishLoading();

        if(onMapInitReadyListener != null){
            onMapInitReadyListener.onMapInitReady();
            // Cleared after firing, so a later preload success does not repeat the ready callback.
            onMapInitReadyListener = null;
        }
    }

    @Override
    public void onPreLoadFail() {
        finishLoading();
        onInitError();
    }

    public QBuildingDetail getCurrentBuildingDetail() {
        return currentBuildingDetail;
    }

    public QFloorPlan getCurrentFloorPlan() {
        return currentFloorPlan;
    }

    public QNodeMapLayer getNodeLayer() {
        return nodeMapLayer;
    }
}

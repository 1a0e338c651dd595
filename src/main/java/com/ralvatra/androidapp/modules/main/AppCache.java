/*
 * Process-wide holder for the state the screens share once a project is loaded: the project cache,
 * per-area details built from a building's floor plans and nodes, the badge list and collect
 * status, the downloaded miscellaneous response and the two server addresses. create replaces the
 * single instance and getInstance returns it, so getInstance gives null until create has run.
 * setBuildingDetails walks the shared area list that setMiscellaneous replaces, and both
 * setBuildingDetails and obtainBadge read the project cache set by setProjectCache. obtainBadge
 * updates the in-memory status, starts a database write and then calls each registered listener.
 */
package com.ralvatra.androidapp.modules.main;

import com.ralvatra.androidapp.core.util.RxUtils;
import com.ralvatra.androidapp.local.constant.LaSalleSchoolArea;
import com.ralvatra.androidapp.local.database.DatabaseRepository;
import com.ralvatra.androidapp.local.database.entity.BadgeCollectStatus;
import com.ralvatra.androidapp.local.model.Badge;
import com.ralvatra.androidapp.local.model.BadgeStatus;
import com.ralvatra.androidapp.local.model.DetailSchoolArea;
import com.ralvatra.androidapp.local.model.SchoolArea;
import com.ralvatra.androidapp.local.network.model.MiscellaneousResponse;
import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QFloorPlanInfo;
import com.ralvatra.sdk.qtracker.ui.local.model.QPoiInfo;
import com.calvetra.sdk.qtracker.core.model.location.QBuildingDetail;
import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class AppCache {

    private static final String TAG = AppCache.class.getSimpleName();

    /**
     * Set only by create; after another create call, later getInstance calls return the new, empty
     * instance, not the earlier one.
     */
    private static AppCache sInstance;

    private QProjectCache mProjectCache;
    private List<DetailSchoolArea> mDetailSchoolAreaList = new ArrayList<>();
    private List<Badge> mBadgeList = new ArrayList<>();
    private BadgeStatus mBadgeStatus = new BadgeStatus();
    private MiscellaneousResponse mMiscellaneous;

    private DatabaseRepository mDatabaseRepository;

    /**
     * Created lazily on the first add and dropped by clearCache, so it is null until a listener
     * registers.
     */
    private Set<OnObtainedBadgeListener> onObtainedBadgeListeners;

    private String mServerAuth;
    private String mServerCore;

    private AppCache(DatabaseRepository databaseRepository) {
        mDatabaseRepository = databaseRepository;
    }

    public static synchronized AppCache create(DatabaseRepository databaseRepository) {
        sInstance = new AppCache(databaseRepository);
        return sInstance;
    }

    public static synchronized AppCache getInstance() {
        return sInstance;
    }

    /**
     * Delegates to the project cache class's static check and not to mProjectCache, so clearCache
     * does not change its result.
     */
    public static boolean isCached() {
        return QProjectCache.isCached();
    }

    /**
     * Returns the badge, area, listener, project and response state to what a new instance starts
     * with, but keeps the repository and the two server addresses.
     */
    public void clearCache() {
        mProjectCache = null;
        mBadgeStatus = new BadgeStatus();
        mDetailSchoolAreaList = new ArrayList<>();
        onObtainedBadgeListeners = null;
        mBadgeList = new ArrayList<>();
        mMiscellaneous = null;
    }

    /**
     * Appends one detail entry per area in the shared list without clearing first; with 3 areas,
     * two calls leave 6 entries, and only clearCache empties the list. It throws
     * NullPointerException if no project cache is set.
     */
    public void setBuildingDetails(String buildingId) {
        QBuildingDetail buildingDetail = mProjectCache.getBuildingDetail(buildingId);
        for (SchoolArea schoolArea : LaSalleSchoolArea.newAreas) {
            mDetailSchoolAreaList.add(getDetailSchoolArea(buildingDetail, schoolArea));
        }
    }

    /**
     * Fills the existing list in place rather than replacing it, so a list reference returned
     * earlier by getBadgeList sees the new badges.
     */
    public void setBadges(List<Badge> badges) {
        mBadgeList.clear();
        mBadgeList.addAll(badges);
    }

    public void setProjectCache(QProjectCache projectCache) {
        mProjectCache = projectCache;
    }

    public void setBadgeStatus(Map<String, Boolean> statusMap) {
        mBadgeStatus.setStatus(statusMap);
    }

    public void addOnObtainedBadgeListener(OnObtainedBadgeListener l) {
        if (onObtainedBadgeListeners == null) onObtainedBadgeListeners = new HashSet<>();
        onObtainedBadgeListeners.add(l);
    }

    public void removeOnObtainedBadgeListener(OnObtainedBadgeListener l) {
        if (onObtainedBadgeListeners == null) return;
        onObtainedBadgeListeners.remove(l);
    }

    public List<DetailSchoolArea> getDetailSchoolArea() {
        return mDetailSchoolAreaList;
    }

    public QProjectCache getProjectCache() {
        return mProjectCache;
    }

    public Map<String, Boolean> getBadgeStatus() {
        return mBadgeStatus.getStatus();
    }

    /**
     * The key check comes first, so an id with no entry yields false without calling
     * getStatus(id).
     */
    public boolean getBadgeStatus(String id) {
        return mBadgeStatus.getStatus().containsKey(id) && mBadgeStatus.getStatus(id);
    }

    public int getObtainedBadgeCount() {
        return mBadgeStatus.getObtainedCount();
    }

    /**
     * The in-memory status changes first, so listeners that call getBadgeStatus see the badge as
     * obtained; then the database write starts, and the listeners are called last.
     */
    public void obtainBadge(Badge badge) {

        // update local property
        mBadgeStatus.obtainBadge(badge.getId());

        // update local database
        String projectId = mProjectCache.getProjectInfo().getId();
        Timber.d("[DEBUG] collect badge[%s] under project[%s]", badge.getId(), projectId);
        // Nothing here waits on or observes the write's result, and the disposable is not kept.
        mDatabaseRepository.updateBadgeCollectStatus(new BadgeCollectStatus(badge.getId(), projectId, true))
                .compose(RxUtils.applyCompletableTransformer()).subscribe();

        if (onObtainedBadgeListeners != null) {
            // Listeners run in HashSet order, not registration order, and a listener must not add
            // or remove listeners inside its callback while this set is being iterated.
            for (OnObtainedBadgeListener l : onObtainedBadgeListeners) l.onObtainedBadge(badge);
        }
    }

    public List<Badge> getBadgeList() {
        return mBadgeList;
    }

    public MiscellaneousResponse getMiscellaneous() {
        return mMiscellaneous;
    }

    /**
     * Besides storing the response, it rebuilds the shared area list with one area per zone, in
     * zone order; setBuildingDetails reads that list. A null response throws here.
     */
    public void setMiscellaneous(MiscellaneousResponse miscellaneous) {
        mMiscellaneous = miscellaneous;
        List<SchoolArea> newAreas = new ArrayList<>();
        for (MiscellaneousResponse.Zone zone : mMiscellaneous.zones) newAreas.add(zone.toSchoolArea());
        LaSalleSchoolArea.newAreas = newAreas;
    }

    /**
     * Links the area to the first floor plan, in the building's list order, whose area ids include
     * this area's id, and fills its category nodes from that plan. With no match, the detail holds
     * only the area and gets no floor plan id or nodes.
     */
    private DetailSchoolArea getDetailSchoolArea(QBuildingDetail buildingDetail, SchoolArea schoolArea) {
        DetailSchoolArea detailSchoolArea = new DetailSchoolArea(schoolArea);
        for (QFloorPlan floorPlan : buildingDetail.getFloorPlanList()) {
            QFloorPlanInfo floorPlanInfo = new QFloorPlanInfo(floorPlan);
            if (floorPlanInfo.getSchoolAreaIds().contains(schoolArea.getId())) {
                detailSchoolArea.setRelatedFloorPlanId(floorPlan.getId());
                detailSchoolArea.setCategoryNodes(getCategoryNodes(schoolArea.getId(), floorPlan.getId(), buildingDetail.getNodeList()));
                break;
            }
        }
        return detailSchoolArea;
    }

    /**
     * Keeps the entity nodes that lie on the given floor plan and whose POI info names the given
     * area, in node-list order; with no matches it returns a zero-length array.
     */
    private QEntityNode[] getCategoryNodes(String schoolAreaId, String floorPlanId, List<QNode> nodeList) {
        List<QEntityNode> categoryNodes = new ArrayList<>();
        for (QNode node : nodeList) {
            if (node instanceof QEntityNode && node.getFloorPlanId()
                    .equals(floorPlanId)) {
                QEntityNode entityNode = (QEntityNode) node;
                QPoiInfo qPoiInfo = new QPoiInfo(entityNode);
                // Because equals is called on the argument, a node whose POI info has no area id
                // is skipped instead of throwing.
                if (schoolAreaId.equals(qPoiInfo.getSchoolAreaId())) categoryNodes.add(entityNode);
            }
        }
        return categoryNodes.toArray(new QEntityNode[categoryNodes.size()]);
    }

    public interface OnObtainedBadgeListener {
        void onObtainedBadge(Badge badge);
    }

    public String getServerAuth() {
        return mServerAuth;
    }

    public void setServerAuth(String serverAuth) {
        this.mServerAuth = serverAuth;
    }

    public String getServerCore() {
        return mServerCore;
    }

    public void setServerCore(String serverCore) {
        this.mServerCore = serverCore;
    }
}

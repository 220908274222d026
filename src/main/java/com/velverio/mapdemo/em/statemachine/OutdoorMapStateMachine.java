/*
 * Drives the outdoor map screen as a hierarchical state machine. Public IOutdoorMap calls from the
 * activity and its fragments either act on the AMap at once or become message codes, and the state
 * that takes a code decides which panel, result list or route is shown. MapNormal is the root,
 * with two branches, MapCategory and MapKeyword, each holding its own panel and list states. POI
 * and walking-route searches run asynchronously around _currentLoc, and their callbacks add
 * markers or send result messages back into the machine. View and fragment changes are posted to a
 * main-thread Handler, and leaving either branch for MapNormal clears its list and route.
 */
package com.velverio.mapdemo.em.statemachine;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.velverio.emei.R;
import com.velverio.map.solution.SolutionConfig;
import com.velverio.map.utils.LogManager;
import com.velverio.map.utils.State;
import com.velverio.map.utils.StateMachine;
import com.velverio.mapdemo.em.ActivityEMOutdoor;
import com.velverio.mapdemo.em.IOutdoorMap;
import com.velverio.mapdemo.em.data.AppPreference;
import com.velverio.mapdemo.em.data.PoiWrap;
import com.velverio.mapdemo.em.fragment.FragmentOutdoorBarSearch;
import com.velverio.mapdemo.em.fragment.FragmentOutdoorPOICategory;
import com.velverio.mapdemo.em.fragment.FragmentOutdoorPOIList;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the state machine and as the IOutdoorMap that the search bar, category and list
 * fragments receive at construction, so their callbacks arrive in the methods below.
 */
public class OutdoorMapStateMachine extends StateMachine
implements IOutdoorMap {
    /**
     * Message codes sent through sendMessage. Each state's processMessage switch handles some of
     * them and returns false for the rest, leaving those to the states above it in the tree.
     */
    private static final int CMD_BACK_STACK = 1;
    private static final int CMD_NORMAL = 2;
    private static final int CMD_LIST_HIDE = 3;
    private static final int CMD_LIST_SHOW = 4;
    private static final int CMD_LIST_CLOSE = 5;
    private static final int CMD_CATEGORY_PANEL = 6;
    private static final int CMD_CATEGORY_RESULT = 7;
    private static final int CMD_KEYWORD_PANEL = 8;
    private static final int CMD_KEYWORD_RESULT = 9;
    private static final int CMD_TOGGLE_CATEGORY = 10;

    private ActivityEMOutdoor _activity;
    private FragmentManager _fragmentManager;
    /**
     * Main-looper handler, created first in _initSM. Views and fragments must be changed on the
     * main thread, so UI steps below are posted here whatever thread calls them.
     */
    private Handler _handlerMain;
    /**
     * The search bar is added once in _initSM. The category panel and the POI list take turns in
     * field_poi_list, and their fields are set back to null when they are removed.
     */
    private FragmentOutdoorBarSearch _fragmentBarSearch;
    private FragmentOutdoorPOICategory _fragmentPOICtg;
    private FragmentOutdoorPOIList _fragmentPOIList;

    private AMap _aMap;
    private View _btnMyLocation;
    /**
     * Origin for POI search bounds, walking routes and the my-location button. _initSM sets it
     * from SolutionConfig, so it is non-null from construction on.
     */
    private LatLng _currentLoc;
    private LocationSource.OnLocationChangedListener _locListener;
    /**
     * Only the latest search objects are kept; each new search replaces the reference.
     */
    private PoiSearch _currentPS;
    private RouteSearch _currentRS;
    /**
     * At most one walking route is drawn: _addRoute removes the previous overlay, and _cleanRoute
     * clears it when a branch is left.
     */
    private WalkRouteOverlay _walkRouteOverlay;

    /**
     * State instances are built once and reused; the constructor links each to its parent.
     */
    private final MapNormal _staMapNormal                 = new MapNormal();
    private final MapCategory _staMapCate                 = new MapCategory();
    private final CategoryPanel _staCatePanel             = new CategoryPanel();
    private final CategoryListShow _staCateListShow       = new CategoryListShow();
    private final CategoryListHide _staCateListHide       = new CategoryListHide();

    private final MapKeyword _staMapKeyword               = new MapKeyword();
    private final KeywordRecordList _staKeywordRecord     = new KeywordRecordList();
    private final KeywordListShow _staKeywordListShow     = new KeywordListShow();
    private final KeywordListHide _staKeywordListHide     = new KeywordListHide();

    /**
     * Inputs of the last _poiSearch, replayed by mapSearchAgain. An empty keyword marks a category
     * search.
     */
    private String _lastKeyword = "";
    private String _lastCategory = "";
    /**
     * Stays true until the first location update made while a listener is attached has centred the
     * camera.
     */
    private boolean _mapCenterTo = true;

    public OutdoorMapStateMachine(ActivityEMOutdoor activity,
                                  FragmentManager fragmentManager,
                                  AMap aMap,
                                  LocationSource.OnLocationChangedListener locListener) {
        super("Map State Machine");
        _activity = activity;
        _fragmentManager = fragmentManager;
        _aMap = aMap;
        _locListener = locListener;

        // _initSM runs first, so _handlerMain and _currentLoc are set before the states that use
        // them are added.
        _initSM();
        // The indentation mirrors the tree. MapCategory and MapKeyword are children of MapNormal,
        // and each panel or list state is a child of its branch, so moving from a branch to
        // MapNormal runs that branch's exit cleanup.
        addState(_staMapNormal);
            addState(_staMapCate,_staMapNormal);
                addState(_staCatePanel, _staMapCate);
                addState(_staCateListShow, _staMapCate);
                addState(_staCateListHide, _staMapCate);
            addState(_staMapKeyword,_staMapNormal);
                addState(_staKeywordRecord,_staMapKeyword);
                addState(_staKeywordListShow,_staMapKeyword);
                addState(_staKeywordListHide,_staMapKeyword);
        // The machine starts in MapNormal, the only state in which backStack returns true.
        setInitialState(_staMapNormal);
    }

    @Override
    public void mapInvalidate() {
        _aMap.invalidate();
    }

    @Override
    public void mapListClose() {
        // Only MapCategory and MapKeyword handle this, by going to MapNormal; their exit then
        // clears the list and the route.
        sendMessage(CMD_LIST_CLOSE);
    }

    @Override
    public void mapListFold() {
        // CategoryListShow, KeywordListShow and KeywordRecordList handle this by folding the list
        // and moving to their ListHide state. No other state handles it.
        sendMessage(CMD_LIST_HIDE);

    }

    @Override
    public void mapListExpand() {
        // Only the two ListHide states handle this: they expand the list and return to their
        // ListShow state.
        sendMessage(CMD_LIST_SHOW);
    }

    @Override
    public void mapMyLocation(final boolean show) {
        // The button is a view, so the change is posted. This is called both from MapNormal.enter
        // and from fragments.
        _handlerMain.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    _btnMyLocation.setVisibility(View.VISIBLE);
                } else {
                    _btnMyLocation.setVisibility(View.GONE);

                }
            }
        });
    }

    @Override
    public void mapGoKeyword() {
        // Only MapNormal handles this code. It therefore lands in MapKeyword from any state,
        // leaving the category branch first when needed.
        sendMessage(CMD_KEYWORD_PANEL);
    }

    @Override
    public void mapGoNormal() {
        // Only MapNormal handles this code. From a child state it makes a transition back to the
        // root, running the exit of each state it leaves.
        sendMessage(CMD_NORMAL);
    }

    @Override
    public void mapToggleCategory() {
        // From MapNormal or the keyword branch this opens the category panel. Inside the category
        // branch it closes the branch instead.
        sendMessage(CMD_TOGGLE_CATEGORY);
    }

    @Override
    public void mapCateSearch(String ctg) {
        // The empty keyword makes _poiSearch treat this as a category search, so its results
        // arrive as CMD_CATEGORY_RESULT.
        _poiSearch("", ctg, AppPreference.getSearchRadius(_activity));
    }

    @Override
    public void mapKeywordSearch(String keyword) {
        // A non-empty keyword sends results as CMD_KEYWORD_RESULT; an empty one would be taken as
        // a category search.
        _poiSearch(keyword, "", AppPreference.getSearchRadius(_activity));
    }

    @Override
    public void mapSearchAgain() {
        // Repeats the last query, reading the radius afresh. For example, after mapCateSearch("x")
        // the stored keyword is "", so the repeat again yields a category result.
        _poiSearch(_lastKeyword, _lastCategory, AppPreference.getSearchRadius(_activity));
    }

    @Override
    public void mapCenterTo(double lat, double lng) {
        // Zoom 16 matches the camera set up in _initSM.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat, lng),
                16);
        _aMap.animateCamera(update);
    }

    @Override
    public void mapRouteTo(double lat, double lng, boolean anim) {
        LatLng loc = new LatLng(lat, lng);
        // The route search runs asynchronously, so the list is folded through CMD_LIST_HIDE before
        // the route is drawn.
        _routeTo(loc, anim);
        sendMessage(CMD_LIST_HIDE);
    }

    @Override
    public Marker mapAddMarker(MarkerOptions mo) {
        return _aMap.addMarker(mo);
    }

    @Override
    public void mapExit() {
        _activity.finish();
    }

    /**
     * Stores the new position, then wraps it as an AMapLocation and feeds it to the map's location
     * layer and to the activity's own marker. With no listener, only the stored position and a
     * redraw change.
     */
    public void updateLocation(LatLng loc) {
        _currentLoc = loc;
        if(_locListener != null) {
            Location location = new Location("GG");
            location.setLatitude(_currentLoc.latitude);
            location.setLongitude(_currentLoc.longitude);
            AMapLocation aLoc = new AMapLocation(location);
            _locListener.onLocationChanged(aLoc);
            _activity.updateLocSelfMarker(aLoc);
            // center the camera only on the first location update
            if(_mapCenterTo) {
                mapCenterTo(_currentLoc.latitude, _currentLoc.longitude);
                _mapCenterTo = false;
            }
        }
        _aMap.invalidate();
    }

    /**
     * Returns true only while the current state is MapNormal. Otherwise it queues CMD_BACK_STACK
     * and returns false.
     */
    public boolean backStack() {
        if (!_staMapNormal.equals(getCurrentState())) {
            sendMessage(CMD_BACK_STACK);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts one asynchronous POI query and returns at once. The listener builds a PoiWrap with a
     * red map marker for each hit, then sends the list as a category or keyword result message.
     */
    private void _poiSearch(String keyword, String ctg, int radius) {
        LogManager.amLog("keyword<" + keyword + ">, ctg<" + ctg + "> radius:" + radius);
        _lastKeyword = keyword;
        _lastCategory = ctg;
        // Decided here, before the callback runs. mapKeywordSearch("cafe") gives false and a
        // keyword result; mapCateSearch("x") passes keyword "" and gives true.
        final boolean isCategory = keyword.length() == 0;
        int currentPage = 0;
        PoiSearch.Query query = new PoiSearch.Query(keyword, ctg, SolutionConfig.getCityCode());
        // Only the first page, of up to 100 POIs, is requested; no further pages are fetched.
        query.setPageSize(100);
        query.setPageNum(currentPage);
        _currentPS = new PoiSearch(_activity, query);
        // Results are limited to a circle of the given radius around _currentLoc.
        _currentPS.setBound(new PoiSearch.SearchBound(
                new LatLonPoint(_currentLoc.latitude, _currentLoc.longitude),
                radius));
        _currentPS.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult pr, int rCode) {
                List<PoiWrap> pws = new ArrayList<PoiWrap>();
                // A failed search (non-zero code, no result) is taken as no POIs.
                List<PoiItem> pis = rCode == 0 ? pr.getPois() : null;
                // With no POIs, the empty list is still sent, so the machine still reaches a list
                // state.
                if(pis != null) {
                    for (PoiItem pi : pis) {
                        PoiWrap pw = new PoiWrap(pi);
                        LatLonPoint llp = pi.getLatLonPoint();
                        MarkerOptions mo = new MarkerOptions();
                        mo.position(new LatLng(llp.getLatitude(), llp.getLongitude()));
                        mo.title(pi.getTitle());
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_marker_red));
                        // The marker goes on the map at once, and its handle is stored in the
                        // wrapper.
                        pw.marker = mapAddMarker(mo);
                        pws.add(pw);
                    }
                }
                // Uses the flag captured at query time rather than _lastKeyword, so a later search
                // cannot change where this result goes.
                if(isCategory) {
                    _cateSearchResult(pws);
                } else {
                    _keywordSearchResult(pws);
                }
            }

            @Override
            public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {}
        });
        _currentPS.searchPOIAsyn();
    }

    /**
     * The overlay is removed and the field cleared on the main thread, because both touch the map.
     */
    private void _cleanRoute() {
        if(_walkRouteOverlay != null) {
            _handlerMain.post(new Runnable() {
                @Override
                public void run() {
                    _walkRouteOverlay.removeFromMap();
                    _walkRouteOverlay = null;
                    _aMap.invalidate();
                }
            });
        }
    }

    /**
     * Replaces any drawn route with the first path of the result. Its only caller checks that at
     * least one path exists.
     */
    private void _addRoute(WalkRouteResult result, boolean anim) {
        _handlerMain.post(new Runnable() {
            @Override
            public void run() {
                // Only the first path is drawn; any others in the result are ignored.
                WalkPath walkPath = result.getPaths().get(0);
                if(_walkRouteOverlay != null) {
                    _walkRouteOverlay.removeFromMap();
                }
                _walkRouteOverlay = new WalkRouteOverlay(
                        _activity,
                        _aMap,
                        walkPath,
                        result.getStartPos(),
                        result.getTargetPos()
                );
                _walkRouteOverlay.addToMap();
                // Without anim the camera stays where it is.
                if(anim) {
                    _walkRouteOverlay.zoomToSpan();
                }
                _aMap.invalidate();
            }
        });
    }

    /**
     * The outer check skips posting when there is no list. The inner one rechecks, because the
     * field may change before the Runnable runs.
     */
    private void _cleanList() {
        if(_fragmentPOIList != null) {
            _handlerMain.post(new Runnable() {
                @Override
                public void run() {
                    if(_fragmentPOIList != null) {
                        _fragmentPOIList.closeClean();
                    }
                    _fragmentPOIList = null;
                    _aMap.invalidate();
                }
            });
        }
    }

    /**
     * Folds the list view in place. Unlike _cleanList, this keeps the fragment.
     */
    private void _foldList() {
        if(_fragmentPOIList != null) {
            _handlerMain.post(new Runnable() {
                @Override
                public void run() {
                    _fragmentPOIList.foldList();
                }
            });
        }
    }

    private void _expandList() {
        if(_fragmentPOIList != null) {
            _handlerMain.post(new Runnable() {
                @Override
                public void run() {
                    _fragmentPOIList.expandList();
                }
            });
        }
    }

    private void _barGoNormal() {
        _handlerMain.post(new Runnable() {
            @Override
            public void run() {}
        });
    }

    /**
     * Computes a walk from _currentLoc to loc asynchronously. Only a success code with at least
     * one path draws a route; every other outcome is only logged.
     */
    private void _routeTo(LatLng loc, final boolean anim) {
        _currentRS = new RouteSearch(_activity);
        _currentRS.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {}

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {}

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
                if (rCode == 0) {
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        _addRoute(result, anim);
                    } else {
                        LogManager.amLog("no result");
                    }
                } else if (rCode == 27) {
                    LogManager.amLog("result: error network");
                } else if (rCode == 32) {
                    LogManager.amLog("result: error key");
                } else {
                    LogManager.amLog("result: unknown=" + rCode);
                }
            }
        });
        // The start point is read now, so a location update after this call does not move the
        // route's start.
        LatLonPoint cl = new LatLonPoint(_currentLoc.latitude, _currentLoc.longitude);
        LatLonPoint tl = new LatLonPoint(loc.latitude, loc.longitude);
        RouteSearch.FromAndTo ft = new RouteSearch.FromAndTo(cl,tl);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(ft, 0);
        _currentRS.calculateWalkRouteAsyn(query);
    }

    /**
     * Sets up everything outside the states, in this order: the main handler, the my-location
     * button, the search bar fragment, then the starting location from SolutionConfig.
     */
    private void _initSM() {
        _handlerMain = new Handler(Looper.getMainLooper());

        _btnMyLocation = _activity.findViewById(R.id.btn_my_location);
        _btnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentres on whatever _currentLoc holds when the button is tapped.
                mapCenterTo(_currentLoc.latitude, _currentLoc.longitude);
            }
        });

        FragmentTransaction ft = _fragmentManager.beginTransaction();
        _fragmentBarSearch = new FragmentOutdoorBarSearch(this);
        ft.add(R.id.field_action_bar, _fragmentBarSearch);
        ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
        ft.commit();

        // The camera is animated to the configured point, then updateLocation stores it as
        // _currentLoc. With a listener present, its first-update centring repeats the same move.
        LatLng loc = new LatLng(SolutionConfig.getLat(), SolutionConfig.getLon());
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(loc, 16);
        _aMap.animateCamera(update);
        updateLocation(loc);
    }

    /**
     * Puts a new category fragment in field_poi_list, replacing any list shown there.
     */
    private void _showCategory() {
        _handlerMain.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = _fragmentManager.beginTransaction();
                _fragmentPOICtg = new FragmentOutdoorPOICategory(OutdoorMapStateMachine.this);
                ft.replace(R.id.field_poi_list, _fragmentPOICtg);
                ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
                ft.commit();
            }
        });
    }

    /**
     * Checks for a category fragment before posting, then removes it and clears the field on the
     * main thread.
     */
    private void _hideCategory() {
        if(_fragmentPOICtg != null) {
            _handlerMain.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ft = _fragmentManager.beginTransaction();
                    ft.remove(_fragmentPOICtg).commit();
                    _fragmentPOICtg = null;
                }
            });
        }
    }

    /**
     * Shows a result list built from obj. Type is 0 for category results and 1 for keyword
     * results, as the branch states pass it.
     */
    private void _resultToList(Object obj, final int type) {
        _handlerMain.post(new Runnable() {
            @Override
            public void run() {
                LogManager.amLog("result2List type:" + type);
                // Unchecked cast: obj is the List<PoiWrap> sent by _cateSearchResult or
                // _keywordSearchResult.
                List<PoiWrap> pws = (List<PoiWrap>)obj;
                FragmentTransaction ft = _fragmentManager.beginTransaction();
                if(_fragmentManager != null) {
                    // Any existing list is cleaned before the new one replaces it in
                    // field_poi_list.
                    if(_fragmentPOIList != null) {
                        _fragmentPOIList.closeClean();
                    }
                    _fragmentPOIList = new FragmentOutdoorPOIList(OutdoorMapStateMachine.this,
                            pws, _currentLoc, type);
                    ft.replace(R.id.field_poi_list, _fragmentPOIList);
                    ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
                    ft.commit();
                }
            }
        });
    }

    /**
     * Hands the result into the machine; only MapCategory handles CMD_CATEGORY_RESULT.
     */
    private void _cateSearchResult(List<PoiWrap> pws) {
        sendMessage(CMD_CATEGORY_RESULT, pws);
    }

    /**
     * Hands the result into the machine; only MapKeyword handles CMD_KEYWORD_RESULT.
     */
    private void _keywordSearchResult(List<PoiWrap> pws) {
        sendMessage(CMD_KEYWORD_RESULT, pws);
    }

    /**
     * Category list folded. Entering removes the category panel. Back returns to MapNormal, and
     * CMD_LIST_SHOW expands the list and returns to CategoryListShow.
     */
    class CategoryListHide extends State {
        @Override
        public void enter() {
            LogManager.amLog("CategoryListHide enter");
            _hideCategory();
        }

        @Override
        public void exit() {
            LogManager.amLog("CategoryListHide exit");
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retVal;
            log("CategoryListHide processMessage what=" + message.what);
            switch (message.what) {
                case CMD_BACK_STACK:
                    transitionTo(_staMapNormal);
                    retVal = true;
                    break;
                case CMD_LIST_SHOW:
                    _expandList();
                    transitionTo(_staCateListShow);
                    retVal = true;
                    break;
                default: retVal = false;
                    break;
            }
            return retVal;
        }
    }

    /**
     * Category list expanded, reached from MapCategory on a result or from CategoryListHide. Back
     * leaves the branch, and CMD_LIST_HIDE folds the list.
     */
    class CategoryListShow extends State {
        @Override
        public void enter() {
            LogManager.amLog("Category ListShow enter");
        }

        @Override
        public void exit() {
            LogManager.amLog("Category ListShow exit");
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retVal;
            log("CategoryListShow processMessage what=" + message.what);
            switch (message.what) {
                case CMD_BACK_STACK:
                    transitionTo(_staMapNormal);
                    retVal = true;
                    break;
                case CMD_LIST_HIDE:
                    _foldList();
                    transitionTo(_staCateListHide);
                    retVal = true;
                    break;
                default: retVal = false;
                    break;
            }
            return retVal;
        }
    }

    /**
     * Category picker, shown on entry. Only back is handled here, so a search result reaches
     * MapCategory, which replaces the panel with the list.
     */
    class CategoryPanel extends State {
        @Override
        public void enter() {
            LogManager.amLog("CategoryPanel enter");
            _showCategory();
        }

        @Override
        public void exit() {
            LogManager.amLog("CategoryPanel exit");
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retVal;
            log("CategoryPanel processMessage what=" + message.what);
            switch (message.what) {
                case CMD_BACK_STACK:
                    transitionTo(_staMapNormal);
                    retVal = true;
                    break;
                default: retVal = false;
                    break;
            }
            return retVal;
        }
    }

    /**
     * Back here moves to KeywordListShow and expands the list, like CMD_LIST_SHOW.
     */
    class KeywordListHide extends State {
        @Override
        public void enter() {
            LogManager.amLog("KeywordListHide enter");
        }

        @Override
        public void exit() {
            LogManager.amLog("KeywordListHide exit");
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retVal;
            log("KeywordListHide processMessage what=" + message.what);
            switch (message.what) {
                case CMD_BACK_STACK:
                    _expandList();
                    transitionTo(_staKeywordListShow);
                    retVal = true;
                    break;
                case CMD_LIST_SHOW:
                    _expandList();
                    transitionTo(_staKeywordListShow);
                    retVal = true;
                    break;
                default: retVal = false;
                    break;
            }
            return retVal;
        }
    }

    /**
     * Keyword list expanded. Only CMD_LIST_HIDE is handled; back is left to MapNormal, which
     * leaves the keyword branch.
     */
    class KeywordListShow extends State {
        @Override
        public void enter() {
            LogManager.amLog("KeywordListShow enter");
        }

        @Override
        public void exit() {
            LogManager.amLog("KeywordListShow exit");
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retVal;
            log("KeywordListShow processMessage what=" + message.what);
            switch (message.what) {
                case CMD_LIST_HIDE:
                    _foldList();
                    transitionTo(_staKeywordListHide);
                    retVal = true;
                    break;
                default: retVal = false;
                    break;
            }
            return retVal;
        }
    }

    /**
     * Handles only CMD_LIST_HIDE, moving to KeywordListHide. _foldList posts nothing when no list
     * fragment exists.
     */
    class KeywordRecordList extends State {
        @Override
        public void enter() {
            LogManager.amLog("KeywordRecordList enter");
        }

        @Override
        public void exit() {
            LogManager.amLog("KeywordRecordList exit");
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retVal;
            log("KeywordRecordList processMessage what=" + message.what);
            switch (message.what) {
                case CMD_LIST_HIDE:
                    _foldList();
                    transitionTo(_staKeywordListHide);
                    retVal = true;
                    break;
                default: retVal = false;
                    break;
            }
            return retVal;
        }
    }

    /**
     * Parent of the category states. It holds the close, result and toggle handlers its children
     * share.
     */
    class MapCategory extends State {
        @Override
        public void enter() {
            LogManager.amLog("MapCategory enter");
            _barGoNormal();
        }

        /**
         * Runs whenever the machine leaves the category branch, so the panel, list and route do
         * not outlive it. The posted steps run on the main thread in this order.
         */
        @Override
        public void exit() {
            LogManager.amLog("MapCategory exit");
            _hideCategory();
            _cleanList();
            _cleanRoute();
            _barGoNormal();
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retVal;
            log("MapCategory processMessage what=" + message.what);
            switch (message.what) {
                // Closing the list ends the whole category branch, and the exit cleanup removes
                // the list.
                case CMD_LIST_CLOSE:
                    transitionTo(_staMapNormal);
                    retVal = true;
                    break;
                // A new result rebuilds the list even from a list state, and then moves to
                // CategoryListShow.
                case CMD_CATEGORY_RESULT:
                    _resultToList(message.obj, 0);
                    transitionTo(_staCateListShow);
                    retVal = true;
                    break;
                // A second toggle inside the branch returns to MapNormal instead of reopening the
                // panel.
                case CMD_TOGGLE_CATEGORY:
                    transitionTo(_staMapNormal);
                    retVal = true;
                    break;
                default: retVal = false;
                    break;
            }
            return retVal;
        }
    }

    /**
     * Parent of the keyword states. MapNormal enters it directly, before any result exists.
     */
    class MapKeyword extends State {
        @Override
        public void enter() {
            LogManager.amLog("MapKeyword enter");
            _barGoNormal();
        }

        /**
         * Same as MapCategory.exit but without _hideCategory: the category panel is shown only
         * from CategoryPanel, outside this branch.
         */
        @Override
        public void exit() {
            LogManager.amLog("MapKeyword exit");
            _cleanList();
            _cleanRoute();
            _barGoNormal();
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retVal;
            log("MapKeyword processMessage what=" + message.what);
            switch (message.what) {
                case CMD_LIST_CLOSE:
                    transitionTo(_staMapNormal);
                    retVal = true;
                    break;
                // Keyword results open a list with type 1 and then move to KeywordListShow.
                case CMD_KEYWORD_RESULT:
                    _resultToList(message.obj, 1);
                    transitionTo(_staKeywordListShow);
                    retVal = true;
                    break;
                default: retVal = false;
                    break;
            }
            return retVal;
        }
    }

    /**
     * Root state. It handles the codes that switch branches or return to the root, including those
     * the child states leave unhandled.
     */
    class MapNormal extends State {
        @Override
        public void enter() {
            LogManager.amLog("MapNormal enter");
            _barGoNormal();
            // Shows the my-location button on entry.
            mapMyLocation(true);
        }

        @Override
        public void exit() {
            LogManager.amLog("MapNormal exit");
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retVal;
            log("MapNormal processMessage what=" + message.what);
            switch (message.what) {
                // Reached when a child state leaves CMD_BACK_STACK unhandled, as from
                // KeywordListShow. The transition exits the branch and runs its cleanup.
                case CMD_BACK_STACK:
                    transitionTo(_staMapNormal);
                    retVal = true;
                    break;
                case CMD_NORMAL:
                    transitionTo(_staMapNormal);
                    retVal = true;
                    break;
                case CMD_CATEGORY_PANEL:
                    transitionTo(_staCatePanel);
                    retVal = true;
                    break;
                case CMD_KEYWORD_PANEL:
                    transitionTo(_staMapKeyword);
                    retVal = true;
                    break;
                // Done in two steps: this queues CMD_CATEGORY_PANEL, which MapNormal then handles
                // by entering CategoryPanel. From the keyword branch, that transition also leaves
                // MapKeyword.
                case CMD_TOGGLE_CATEGORY:
                    sendMessage(CMD_CATEGORY_PANEL);
                    retVal = true;
                    break;
                default: retVal = false;
                    break;
            }
            return retVal;
        }
    }
}

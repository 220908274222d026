/*
 * Runs the indoor map screen as a message-driven state machine. It loads floor maps from local map
 * data, draws each floor with overlays, switches floors, and opens keyword and category panels. It
 * also plans routes and guides navigation, and in treasure mode shows treasure data instead of
 * stalls. Button listeners and the IIndoorMap callbacks turn user and sensor input into CMD_*
 * messages, which the current state object handles; view changes are posted to a main-looper
 * Handler. Start-up always runs Init, then FirstMapLoad, then BuildingLoad, and ends in Normal or
 * Treasure depending on INIT_TYPE. The states share _building, _currentFloor, _location,
 * _searchResult and the route key and index fields, so the order in which planning and routing
 * methods run matters.
 */
package com.velverio.mapdemo.em.statemachine;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.R;
import com.velverio.map.GraphicsLayer;
import com.velverio.map.MapViewPlus;
import com.velverio.map.SingleImageLayer;
import com.velverio.map.ble.JCBLEDevice;
import com.velverio.map.core.Graphic;
import com.velverio.map.core.attribute.Attributes;
import com.velverio.map.core.attribute.Fields;
import com.velverio.map.core.symbol.Symbol;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Geometry;
import com.velverio.map.geometry.Point;
import com.velverio.map.utils.GeometryTool;
import com.velverio.map.utils.IState;
import com.velverio.map.utils.LogManager;
import com.velverio.map.utils.State;
import com.velverio.map.utils.StateMachine;
import com.velverio.mapdemo.em.ActivityEMAR;
import com.velverio.mapdemo.em.ActivityEMIndoor;
import com.velverio.mapdemo.em.Constants;
import com.velverio.mapdemo.em.IIndoorMap;
import com.velverio.mapdemo.em.data.IndoorPOI;
import com.velverio.mapdemo.em.data.JCIndoorPOIListDataSource;
import com.velverio.mapdemo.em.data.MapDataManager;
import com.velverio.mapdemo.em.datawrap.BaseLayer;
import com.velverio.mapdemo.em.datawrap.Building;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;
import com.velverio.mapdemo.em.datawrap.CtgRecordList;
import com.velverio.mapdemo.em.datawrap.CtgResultSet;
import com.velverio.mapdemo.em.datawrap.Floor;
import com.velverio.mapdemo.em.datawrap.Project;
import com.velverio.mapdemo.em.datawrap.Stall;
import com.velverio.mapdemo.em.datawrap.TreasureArea;
import com.velverio.mapdemo.em.datawrap.TreasureDataSet;
import com.velverio.mapdemo.em.datawrap.dbtables.Feature;
import com.velverio.mapdemo.em.datawrap.dbtables.Layers;
import com.velverio.mapdemo.em.datawrap.dbtables.Profile;
import com.velverio.mapdemo.em.fragment.FragmentIndoorApproach;
import com.velverio.mapdemo.em.fragment.FragmentIndoorCategory;
import com.velverio.mapdemo.em.fragment.FragmentIndoorRoutePanel;
import com.velverio.mapdemo.em.fragment.FragmentIndoorStallList;
import com.velverio.mapdemo.em.fragment.FragmentIndoorTreasure;
import com.velverio.mapdemo.em.overlay.CalloutOverlay;
import com.velverio.mapdemo.em.overlay.LocationAndRouteOverlay;
import com.velverio.mapdemo.em.overlay.MarkerOverlay;
import com.velverio.mapdemo.em.overlay.StallOverlay;
import com.velverio.mapdemo.em.overlay.TreasureOverlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The indoor map controlling state machine
 * 
 */
public class IndoorMapStateMachine extends StateMachine implements IIndoorMap {

	/**
	 * The only layer name loaded from each floor: it selects the layer in _loadMap, queries its
	 * features in _loadAllFeature, and is the key into _graphicsLayerMap and _layerMap.
	 */
	private static final String LAYER_STALL = "stall";

	/**
	 * Message codes passed to sendMessage; each state's processMessage switches on them and
	 * returns false for any code it does not handle.
	 */
	private static final int CMD_BACK_STACK = 1;
	private static final int CMD_FML_START = 2;
	private static final int CMD_FML_OK = 3;
	private static final int CMD_FML_ERROR = 4;
	private static final int CMD_LOAD_START = 5;
	private static final int CMD_LOAD_OK = 6;
	private static final int CMD_LOAD_ERROR = 7;
	private static final int CMD_SWITCH_START = 8;
	private static final int CMD_SWITCH_OK = 9;
	private static final int CMD_SWITCH_ERROR = 10;
	private static final int CMD_FILTER_SHOW = 11;
	private static final int CMD_CATEGORY_SHOW = 12;
	private static final int CMD_ROUTE_SOURCE = 13;
	private static final int CMD_LOC_LONG_CLICK = 14;
	private static final int CMD_SET_DISPLAY_CTG = 15;
	private static final int CMD_ROUTE_TO = 16;
	private static final int CMD_NAVIGATE_TO = 17;
	private static final int CMD_UPDATE_LOC = 18;
	private static final int CMD_NAV_BACK_LOC = 19;
	private static final int CMD_SENSOR_ROTATION = 20;

	/**
	 * Map scale used while navigating, when the map is centred on the live location and rotated to
	 * the smoothed heading.
	 */
	private static final float NAV_SCALE = 1.2f;

	/**
	 * NORMAL and LOCATION build stall, marker and callout overlays and settle in Normal; TREASURE
	 * builds only the treasure overlay and settles in Treasure. LOCATION also picks its first
	 * floor from the objId and calls out the feature with the given guid.
	 */
	public enum INIT_TYPE {
		NORMAL, LOCATION, TREASURE
	};

	/**
	 * Map scale used when the my-location button recentres the map.
	 */
	private static final float LOC_SCALE = 1.0f;

	/**
	 * Main-looper handler; view and fragment changes in this class are posted through it so they
	 * run on the main thread.
	 */
	private Handler _handlerMain;
	private ActionBarWrap _actionBar;
	private View _overPanel;
	private ViewGroup _calloutLayout;
	private EditText _editKeyword;
	private View _btnCategory;
	private View _btnMyLocation;
	private View _btnRoute;
	/**
	 * Indexed by floor number, so slots 1 to 4 hold the floor buttons and every loop over them
	 * runs i = 1..4.
	 */
	private View[] _btnFloor = new View[5];
	/**
	 * Each state is created once and kept in a field, so transitions and cross-state calls such as
	 * RouteTo.setData or Navigate.setTitle always reach the same object.
	 */
	private final Init _stateInit = new Init();
	private final FirstMapLoad _stateFirstMapLoad = new FirstMapLoad();
	private final BuildingLoad _stateBuildingLoad = new BuildingLoad();
	private final Normal _stateNormal = new Normal();
	private final KeywordFilter _stateKeywordFilter = new KeywordFilter();
	private final CategoryPanel _stateCategoryPanel = new CategoryPanel();
	private final FreeRoute _stateFreeRoute = new FreeRoute();
	private final RoutePlanned _stateRoutePlanned = new RoutePlanned();
	private final RouteTo _stateRouteTo = new RouteTo();
	private final Navigate _stateNavigate = new Navigate();
	private final Treasure _stateTreasure = new Treasure();

	private MapViewPlus _mapView;
	private StallOverlay _stallOverlay;
	private MarkerOverlay _markerOverlay;
	private TreasureOverlay _treasureOverlay;
	private LocationAndRouteOverlay _locRouteOverlay;
	private CalloutOverlay _calloutOverlay;
	private Map<String, GraphicsLayer> _graphicsLayerMap;
	private Map<String, Layers> _layerMap;
	private ActivityEMIndoor _activity;
	private FragmentManager _fragmentManager;
	private FragmentIndoorApproach _fragApproach;
	private FragmentIndoorCategory _fragCate;
	private FragmentIndoorStallList _fragStall;
	private FragmentIndoorRoutePanel _fragRoutePanel;
	private FragmentIndoorTreasure _fragTreasure;

	/**
	 * Whether the location overlay draws the current route; _loadMap hands it to each new
	 * LocationAndRouteOverlay, so a floor switch keeps the route visible.
	 */
	private boolean _showRoute = false;
	/**
	 * When true, location updates in Normal switch the map to the floor of the new location. Floor
	 * buttons and LOCATION start-up clear it; the my-location button sets it again.
	 */
	private boolean _traceLocation = true;

	private BaseLayer _baseLayer;
	/**
	 * Last known position, stored in map units (updateLocation divides raw coordinates by
	 * Constants.SCALE); _initSM gives it a default point on floor 1.
	 */
	private BuildingLoc _location;
	private Floor _currentFloor;
	private Project _currentMap;
	private Building _building;
	private CtgRecordList _ctgRecordList = new CtgRecordList();
	/**
	 * Shortest-path result from _building.dijkstraSP. It is searched from the start point when
	 * routing and from the destination when navigating, and route-state exits reset it to null.
	 */
	private Building.SearchResult _searchResult;

	private final INIT_TYPE _initType;
	/**
	 * Used only in LOCATION mode: Normal calls out the feature with this guid, and _loadFirstMap
	 * turns _objId into the first floor number.
	 */
	private String _guid;
	private long _objId;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            indoor map activity
	 * @param mapView
	 *            the map view
	 * @param fragmentManager
	 *            main activity fragment manager
	 * @param initType
	 *            enum to start a state machine
	 * @param guid
	 *            guid of feature to be located
	 * @param objId
	 *            object id of floor map
	 */
	public IndoorMapStateMachine(ActivityEMIndoor activity, MapViewPlus mapView,
			FragmentManager fragmentManager, INIT_TYPE initType, String guid,
			long objId) {
		// Wires the views first, then registers the states; each addState call pairs a state with
		// an earlier-registered one, and Init is the start state.
		super("Map State Machine");
		_initType = initType;
		_guid = guid;
		_objId = objId;
		_activity = activity;
		_mapView = mapView;
		_fragmentManager = fragmentManager;
		// Must run before any message: it creates _handlerMain, hooks up the listeners that send
		// messages, sets the default _location, and builds the approach and treasure fragments
		// that _loadMap later uses.
		_initSM();
		addState(_stateInit);
		addState(_stateFirstMapLoad, _stateInit);
		addState(_stateBuildingLoad, _stateFirstMapLoad);
		addState(_stateNormal, _stateBuildingLoad);
		addState(_stateKeywordFilter, _stateNormal);
		addState(_stateCategoryPanel, _stateNormal);
		addState(_stateFreeRoute, _stateNormal);
		addState(_stateRoutePlanned, _stateFreeRoute);
		addState(_stateRouteTo, _stateNormal);
		addState(_stateNavigate, _stateRouteTo);
		addState(_stateTreasure, _stateNormal);
		setInitialState(_stateInit);
	}

	@Override
	public void goBack() {
		// The boolean from backStack is dropped here.
		backStack();
	}

	@Override
	public void onDeviceFind(List<JCBLEDevice> devs) {
		// The approach fragment is created in _initSM, so this check only matters if that has not
		// run.
		if (null != _fragApproach) {
			_fragApproach.onDeviceFind(devs);
		}
	}

	@Override
	public Building getBuildingData() {
		return _building;
	}

	@Override
	public Floor getCurrentFloor() {
		return _currentFloor;
	}

	@Override
	public BuildingLoc getCurrentLocation() {
		return new BuildingLoc(_location);
	}

	@Override
	public void mapAddTreasureMarker(long floorId, List<Point> tml,
			Bitmap markerIcon) {
		// The treasure methods below delegate to _building, which _loadFirstMap creates, so they
		// need the machine to have passed FirstMapLoad.
		_building.addTreasureMarkers(floorId, tml, markerIcon);
	}

	@Override
	public void mapAddTreasureArea(long floorId, List<TreasureArea> tal) {
		_building.addTreasureAreas(floorId, tal);
	}

	@Override
	public void mapCleanTreasureMarker(long floorId) {
		_building.cleanTreasureMarkers(floorId);
	}

	@Override
	public void mapInvalidate() {
		_mapView.postInvalidate();
	}

	@Override
	public void mapCleanTreasureArea(long floorId) {
		_building.cleanTreasureAreas(floorId);
	}

	@Override
	public void mapCleanAllTreasureMarker() {
		_building.cleanAllTreasureMarkers();
	}

	@Override
	public void mapCleanAllTreasureArea() {
		_building.cleanAllTreasureAreas();
	}

	@Override
	public void mapTreasureDataUpdate() {
		// Only acts in TREASURE mode, where _treasureOverlay exists. It rebuilds the data set from
		// the floor now shown and redraws even when no data set is returned; reflection errors are
		// printed and the map is left as it was.
		if (INIT_TYPE.TREASURE == _initType) {
			try {
				TreasureDataSet dataSet = _currentFloor.makeTreasureDataSet();
				if (null != dataSet) {
					_treasureOverlay.updateTreasureDataSet(dataSet);
				}
				_mapView.postInvalidate();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void routePlannTo(BuildingLoc loc, String title) {
		// The title and target are stored in RouteTo before the message is sent, so RouteTo.enter
		// can show them once Normal has planned the route.
		_stateRouteTo.setData(title, loc);
		sendMessage(CMD_ROUTE_TO, loc);
	}

	@Override
	public void navigateTo(BuildingLoc loc, String title) {
		_stateRouteTo.setData(title, loc);
		// Navigation also keeps the title, so the navigate bar shows the destination name.
		_stateNavigate.setTitle(title);
		sendMessage(CMD_NAVIGATE_TO, loc);
	}

	@Override
	public void showCallout(final BuildingLoc loc, final int fid,
			final String title) {
		// The posted task reads _location when it runs, not when showCallout is called, so the
		// callout measures from the newest location.
		_handlerMain.post(new Runnable() {
			@Override
			public void run() {
				LogManager.amLog("++++++");
				if (null != _calloutOverlay)
					_calloutOverlay.showCallout(loc, _location, title);
			}
		});
	}

	@Override
	public void hideCallout() {
		_handlerMain.post(new Runnable() {
			@Override
			public void run() {
				LogManager.amLog("------");
				if (null != _calloutOverlay)
					_calloutOverlay.hideCallout();
			}
		});
	}

	@Override
	public void goFloor(int floorNum) {
		// The floor number is boxed into an Integer; Normal casts message.obj back to Integer
		// before switching.
		sendMessage(CMD_SWITCH_START, floorNum);
	}

	@Override
	public void updateLocation(long objId, double x, double y) {
		// An objId that matches none of the four known ids gives floor 0, and coordinates are
		// divided by Constants.SCALE. _location is replaced before the message is sent, so readers
		// of _location and the message see the same position.
		int floorNum = _getFloorNumFromObjId(objId);
		_location = new BuildingLoc(floorNum, _calcTrueDistance(x),
				_calcTrueDistance(y));
		sendMessage(CMD_UPDATE_LOC, _location);
	}

	@Override
	public void locOverlayLongClick(BuildingLoc loc) {
		sendMessage(CMD_LOC_LONG_CLICK, loc);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Rotation events are forwarded only in Navigate and Normal; Normal just refreshes the
		// location overlay, while Navigate rotates the map.
		IState currentState = getCurrentState();
		if (_stateNavigate.equals(currentState)
				|| _stateNormal.equals(currentState)) {
			sendMessage(CMD_SENSOR_ROTATION, event);
		}
	}

	/**
	 * Handling BACK key pressed
	 * 
	 * @return false if the back press was passed on to the current state
	 */
	public boolean backStack() {
		// In Normal and Treasure nothing is sent and true is returned; in both loading states the
		// machine quits and true is returned; in any other state, Init included, CMD_BACK_STACK
		// goes to that state and false is returned.
		boolean ret = true;
		IState cur = getCurrentState();
		if (cur.equals(_stateNormal) || cur.equals(_stateTreasure)) {
			ret = true;
		} else {
			if (cur.equals(_stateFirstMapLoad) || cur.equals(_stateBuildingLoad)) {
				quit();
			} else {
				sendMessage(CMD_BACK_STACK);
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * The action bar wrapper class
	 * 
	 */
	public class ActionBarWrap {
		private View _headField;
		private View _actionBar;
		private View _navigateBar;
		private View _loadingBar;

		/**
		 * Built in _initSM, where the activity's layout is already set; the views are looked up
		 * once and kept.
		 */
		ActionBarWrap() {
			this._headField = _activity.findViewById(R.id.field_head);
			this._actionBar = _activity.findViewById(R.id.field_actionbar);
			this._navigateBar = _activity.findViewById(R.id.field_navigatebar);
			this._loadingBar = _activity.findViewById(R.id.field_loadingbar);
		}

		/**
		 * The header uses GONE rather than INVISIBLE when hidden, so it also gives up its layout
		 * space.
		 */
		public void showHead(final boolean show) {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					if (show) {
						_headField.setVisibility(View.VISIBLE);
					} else {
						_headField.setVisibility(View.GONE);
					}
				}

			});
		}

		public void showActionBar() {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					_actionBar.setVisibility(View.VISIBLE);
					_navigateBar.setVisibility(View.INVISIBLE);
					_loadingBar.setVisibility(View.INVISIBLE);
				}

			});
		}

		public void showNavigateBar() {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					_navigateBar.setVisibility(View.VISIBLE);
					_actionBar.setVisibility(View.INVISIBLE);
					_loadingBar.setVisibility(View.INVISIBLE);
				}
			});
		}

		public void showLoadingBar() {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					_loadingBar.setVisibility(View.VISIBLE);
					_actionBar.setVisibility(View.INVISIBLE);
					_navigateBar.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	private void _initSM() {
		// Created first because _showOverPanel and every ActionBarWrap method post through it.
		_handlerMain = new Handler(Looper.getMainLooper());
		_mapView.setBackgroundColor(0xffeeeeee);
		_actionBar = new ActionBarWrap();
		TextView lableNavTitle = (TextView) _activity
				.findViewById(R.id.lable_nav);
		TextView lableNavDist = (TextView) _activity
				.findViewById(R.id.lable_dist);
		// Navigate receives its labels here, before any setTitle call can post text to them.
		_stateNavigate.init(lableNavTitle, lableNavDist);
		_overPanel = _activity.findViewById(R.id.field_over_panel);
		// The over panel stays hidden during loading; Normal.enter shows it.
		_showOverPanel(false);
		_calloutLayout = (ViewGroup) _activity.findViewById(R.id.field_callout);

		_editKeyword = (EditText) _activity.findViewById(R.id.edit_keyword);
		// Only Normal handles CMD_FILTER_SHOW, so in any other state the click does nothing.
		_editKeyword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(CMD_FILTER_SHOW);
			}
		});
		_btnCategory = _activity.findViewById(R.id.btn_ctg);
		_btnCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(CMD_CATEGORY_SHOW);
			}
		});
		// The category button and its text label send the same message; a second CMD_CATEGORY_SHOW
		// while the panel is open closes it.
		_activity.findViewById(R.id.btn_ctg_text).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						sendMessage(CMD_CATEGORY_SHOW);
					}
				});
		_btnMyLocation = _activity.findViewById(R.id.btn_my_location);
		_btnMyLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs directly on the click, not through a message: tracing resumes, the floor
				// switches only if it differs, and the map recentres on _location at LOC_SCALE.
				_traceLocation = true;
				_switchFloorMap(_location.floorNum);
				_centerMapTo(_location.floorX, _location.floorY, LOC_SCALE);
			}
		});
		View btnStallAR = _activity.findViewById(R.id.btn_ar);
		btnStallAR.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_startStallAR();
			}
		});
		View btnBack = _activity.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_activity.exitActivity();
			}
		});

		OnClickListener floorListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing a floor by hand stops tracing, so the next location update in Normal
				// will not switch the map back to the location's floor.
				_traceLocation = false;
				Integer floorNum = (Integer) v.getTag();
				_switchFloorMap(floorNum);
			}
		};
		// Each tag is the floor number that floorListener reads back with getTag.
		_btnFloor[1] = _activity.findViewById(R.id.btn_floor_1);
		_btnFloor[1].setTag(new Integer(1));
		_btnFloor[2] = _activity.findViewById(R.id.btn_floor_2);
		_btnFloor[2].setTag(new Integer(2));
		_btnFloor[3] = _activity.findViewById(R.id.btn_floor_3);
		_btnFloor[3].setTag(new Integer(3));
		_btnFloor[4] = _activity.findViewById(R.id.btn_floor_4);
		_btnFloor[4].setTag(new Integer(4));
		_btnFloor[1].setOnClickListener(floorListener);
		_btnFloor[2].setOnClickListener(floorListener);
		_btnFloor[3].setOnClickListener(floorListener);
		_btnFloor[4].setOnClickListener(floorListener);

		OnClickListener routeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(CMD_ROUTE_SOURCE);
			}
		};
		_btnRoute = _activity.findViewById(R.id.btn_route);
		_btnRoute.setOnClickListener(routeListener);

		// Default position until updateLocation replaces it; its floor (1) is the first floor
		// loaded in NORMAL and TREASURE modes.
		_location = new BuildingLoc(1, 2000, 2800);

		// Both fragments exist before the first _loadMap, which calls their onMapSwitch.
		_fragApproach = new FragmentIndoorApproach(this);
		_fragTreasure = new FragmentIndoorTreasure(this);
	}

	/**
	 * Creates the Building and loads the first floor: in LOCATION mode from _objId with tracing
	 * off, otherwise from _location.floorNum. Success sends CMD_FML_OK; any exception goes out as
	 * CMD_FML_ERROR carrying the exception, which FirstMapLoad uses for its single retry.
	 */
	private void _loadFirstMap() {
		_building = new Building(_activity);
		try {
			Floor firstFloor;
			if (INIT_TYPE.LOCATION == _initType) {
				_traceLocation = false;
				firstFloor = _building.loadFirstFloor(_getFloorNumFromObjId(_objId));
			} else {
				firstFloor = _building.loadFirstFloor(_location.floorNum);
			}
			_loadMap(firstFloor);
			_updateFloorBtnsForSwitch(firstFloor.floorNum);
			sendMessage(CMD_FML_OK);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(CMD_FML_ERROR, e);
		}
	}

	/**
	 * Maps the four known floor-map object ids to floors 1 to 4 and any other id to 0, a floor
	 * that has no button.
	 */
	private int _getFloorNumFromObjId(long objId) {
		int ret = 0;
		if (4294959104L == objId) {
			ret = 1;
		} else if (4294961152L == objId) {
			ret = 2;
		} else if (4294963200L == objId) {
			ret = 3;
		} else if (4294965248L == objId) {
			ret = 4;
		}
		return ret;
	}

	/**
	 * Loads the remaining floors and then the route graph, which the planning methods search; any
	 * exception is passed on as CMD_LOAD_ERROR.
	 */
	private void _loadBuildingData() {
		try {
			_building.loadOtherFloors();
			_building.loadBuildingDigraph();
			sendMessage(CMD_LOAD_OK);
		} catch (Exception e) {
			sendMessage(CMD_LOAD_ERROR, e);
		}
	}

	/**
	 * Does nothing when the floor is already shown. Otherwise it hides the callout, marks the
	 * button for the new floor before the load is tried, and reports the outcome as CMD_SWITCH_OK
	 * or CMD_SWITCH_ERROR.
	 */
	private void _switchFloorMap(int floorNum) {
		if (floorNum != _currentFloor.floorNum) {
			hideCallout();
			_updateFloorBtnsForSwitch(floorNum);
			try {
				_loadMap(_building.getFloor(floorNum));
				sendMessage(CMD_SWITCH_OK);
			} catch (Exception e) {
				sendMessage(CMD_SWITCH_ERROR, e);
			}
		}
	}

	/**
	 * Shows the location marker only on the button for the location's floor; floor 0 leaves every
	 * marker hidden.
	 */
	private void _updateFloorBtnsForLoc(final int floorNum) {
		_handlerMain.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 1; i < 5; ++i) {
					View loc = _btnFloor[i].findViewById(R.id.img_loc);
					if (i == floorNum) {
						loc.setVisibility(View.VISIBLE);
					} else {
						loc.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Colours the number of the shown floor red and the others black.
	 */
	private void _updateFloorBtnsForSwitch(final int floorNum) {
		_handlerMain.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 1; i < 5; ++i) {
					TextView lable = (TextView) _btnFloor[i]
							.findViewById(R.id.lable_num);
					if (i == floorNum) {
						lable.setTextColor(Color.RED);
					} else {
						lable.setTextColor(Color.BLACK);
					}
				}
			}
		});
	}

	/**
	 * Hands the AR screen the stalls of the floor now shown, a title formatted with its floor
	 * number, the floor profile, the current location and the building.
	 */
	private void _startStallAR() {
		List<IndoorPOI> poiList = _getStallList();
		String title = String.format("%d楼展位全览",_currentFloor.floorNum);
		JCIndoorPOIListDataSource plds = new JCIndoorPOIListDataSource(
				_activity, title, _currentFloor.getFloorProfile(), _location,
				poiList, _building);
		ActivityEMAR.startWithDataSource(_activity, plds);
	}

	/**
	 * Each stall becomes one IndoorPOI holding its name and location, in the order getStallList
	 * returns them.
	 */
	private List<IndoorPOI> _getStallList() {
		List<IndoorPOI> ret = new ArrayList<IndoorPOI>();
		List<Stall> stalls = _currentFloor.getStallList();
		for (Stall s : stalls) {
			IndoorPOI ipoi = new IndoorPOI(s.name, s.location);
			ret.add(ipoi);
		}
		return ret;
	}

	private void _centerMapTo(double x, double y, float scale) {
		_mapView.centerTo((float) x, (float) y, scale);
	}

	private void _centerMapToRotation(double x, double y, float scale,
			float degrees) {
		_mapView.centerToRotation((float) x, (float) y, scale, degrees);
	}

	/**
	 * Turns raw coordinates into map units; RouteTo.setDistance and Navigate multiply by
	 * Constants.SCALE again to show a distance.
	 */
	private double _calcTrueDistance(double dist) {
		return dist / Constants.SCALE;
	}

	/**
	 * Turns the categories held in _ctgRecordList into result sets for the current floor and gives
	 * them to the marker overlay. It runs from _loadMap, from CMD_SET_DISPLAY_CTG and after the
	 * category panel closes; on an exception the markers keep their old data.
	 */
	private void _setCateData() {
		try {
			List<String> ctgList = _ctgRecordList.getCtgList();
			List<CtgResultSet> crsl = _currentFloor
					.makeCtgResultSetList(ctgList);
			_markerOverlay.updateCtgResultSetList(crsl);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The posted task checks _calloutOverlay again because _loadMap may replace it before the task
	 * runs.
	 */
	private void _updateCalloutDistance(final BuildingLoc loc) {
		if (null != _calloutLayout) {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					if (null != _calloutOverlay)
						_calloutOverlay.updateDistance(loc);
				}
			});
		}
	}

	/**
	 * Toggles only the overlays that the mode builds: stall and marker overlays for NORMAL and
	 * LOCATION, the treasure overlay for TREASURE.
	 */
	private void _overlayClickable(boolean clickable) {
		if (INIT_TYPE.NORMAL == _initType || INIT_TYPE.LOCATION == _initType) {
			if (null != _stallOverlay) {
				_stallOverlay.setClickable(clickable);
			}
			if (null != _markerOverlay) {
				_markerOverlay.setClickable(clickable);
			}
		} else if (INIT_TYPE.TREASURE == _initType) {
			if (null != _treasureOverlay) {
				_treasureOverlay.setClickable(clickable);
			}
		}
	}

	private void _showOverPanel(final boolean show) {
		// Every call posts its change: the main thread applies them in call order, so the panel
		// ends with the visibility that the last call asked for.
		_handlerMain.post(new Runnable() {
			@Override
			public void run() {
				if (show) {
					_overPanel.setVisibility(View.VISIBLE);
				} else {
					_overPanel.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Graph keys and indices shared by the planning pairs. _routePlann sets the start and _routeTo
	 * the end; _navigatePlann sets the end and _navigateTo the start.
	 */
	private int _startKey;
	private int _startIndex;
	private int _endKey;
	private int _endIndex;

	/**
	 * Snaps loc to the nearest graph key on its floor; a key of -1 means no node is near, and
	 * false is returned. Otherwise Dijkstra runs from the start index and the result is kept for
	 * later _routeTo calls.
	 */
	private boolean _routePlann(BuildingLoc loc) {
		_startKey = _building.getFloor(loc.floorNum).getNearKey(loc.floorX,
				loc.floorY);
		_startIndex = _building.getIndexFromKey(_startKey);
		if (-1 == _startKey) {
			return false;
		}
		_searchResult = _building.dijkstraSP(_startIndex);
		return true;
	}

	/**
	 * Needs _routePlann to have filled _searchResult. Returns -1 when no node is near the target
	 * and -2 when the search cannot reach it; otherwise it loads and shows the route and returns
	 * the distance cut to an int (for example 153.8 gives 153).
	 */
	private int _routeTo(BuildingLoc loc) {
		_endKey = _building.getFloor(loc.floorNum).getNearKey(loc.floorX,
				loc.floorY);
		if (-1 == _endKey) {
			return -1;
		}
		_endIndex = _building.getIndexFromKey(_endKey);
		if (!_searchResult.hasPath(_endIndex)) {
			return -2;
		}
		double distance = _searchResult.distTo(_endIndex);
		_building.loadRouteData(_startKey, _endKey,
				_searchResult.pathTo(_endIndex));
		_showRoute = true;
		_locRouteOverlay.showRoute(_showRoute);
		_mapView.postInvalidate();
		return (int) distance;
	}

	/**
	 * Searches from the destination, so each later location update only has to read distTo and
	 * pathToInv for the current position instead of searching again.
	 */
	private boolean _navigatePlann(BuildingLoc loc) {
		_endKey = _building.getFloor(loc.floorNum).getNearKey(loc.floorX,
				loc.floorY);
		if (-1 == _endKey) {
			return false;
		}
		_endIndex = _building.getIndexFromKey(_endKey);
		_searchResult = _building.dijkstraSP(_endIndex);
		return true;
	}

	/**
	 * Returns -1 when no node is near loc and -2 (clearing the nearest route point) when it cannot
	 * reach the destination. Otherwise it loads the inverted path from loc to the destination,
	 * stores the nearest route point, turns the route on and returns the full double distance in
	 * map units.
	 */
	private double _navigateTo(BuildingLoc loc) {
		_startKey = _building.getFloor(loc.floorNum).getNearKey(loc.floorX,
				loc.floorY);
		if (-1 == _startKey) {
			return -1d;
		}
		_startIndex = _building.getIndexFromKey(_startKey);
		if (!_searchResult.hasPath(_startIndex)) {
			_building.setNearestRoutePoint(null);
			return -2d;
		}
		double distance = _searchResult.distTo(_startIndex);
		Point nearestPoint = _building.loadNavigateData(_startKey, _endKey,
				_searchResult.pathToInv(_startIndex));
		_building.setNearestRoutePoint(nearestPoint);
		_showRoute = true;
		_locRouteOverlay.showRoute(_showRoute);
		_mapView.postInvalidate();
		return distance;
	}

	/**
	 * Rebuilds the map view for one floor. It clears the view and keeps it inactive while the base
	 * image, stall layer, features and mode overlays are added, then adds the location overlay and
	 * reactivates the view. Reflection errors from layer and feature loading are thrown to the
	 * caller, which turns them into an error message.
	 */
	private void _loadMap(Floor floor) throws IllegalAccessException,
			IllegalArgumentException {
		_currentFloor = floor;
		_currentMap = _currentFloor.getFloorMap();
		_mapView.clear();
		_mapView.setAlive(false);
		// While the floor rebuilds, the old overlay is dropped; Normal's location and sensor
		// handlers check for null.
		_locRouteOverlay = null;

		_baseLayer = _currentMap.queryBaseLayer();
		if (null != _baseLayer) {
			SingleImageLayer sil = new SingleImageLayer();
			sil.setDrawable(_baseLayer.getImg());
			_mapView.addLayer(sil);
		}

		// Only layers of class id 1 named "stall" are loaded. _graphicsLayerMap and _layerMap are rebuilt for each
		// floor and hold at most that one entry, which _loadFeature and StallOverlay look up by
		// name.
		List<Layers> layers = _currentMap.queryLayersByClassId(Constants.DEFAULT_LAYER_CLASS);
		// New maps for each floor, so only the stall layer of the current floor is ever looked up.
		_graphicsLayerMap = new HashMap<String, GraphicsLayer>();
		_layerMap = new HashMap<String, Layers>();
		for (Layers layer : layers) {
			if (LAYER_STALL.equals(layer.JCName)) {
				_loadLayer(layer);
				_layerMap.put(layer.JCName, layer);
			}
		}

		_loadAllFeature();

		// Sets the annotation text size before the overlays for this floor are built.
		Geometry.setTextSize(80f);
		if (INIT_TYPE.NORMAL == _initType || INIT_TYPE.LOCATION == _initType) {
			_stallOverlay = new StallOverlay(_activity, _mapView, this, floor,
					_graphicsLayerMap.get(LAYER_STALL));
			_stallOverlay.setVisible(true);
			_mapView.addLayer(_stallOverlay);

			_markerOverlay = new MarkerOverlay(_activity, _mapView, this, floor);
			_markerOverlay.setVisible(true);
			_mapView.addLayer(_markerOverlay);

			_calloutOverlay = new CalloutOverlay(_activity, _mapView, this,
					floor, _calloutLayout, _handlerMain);
			_calloutOverlay.setVisible(true);
			_mapView.addLayer(_calloutOverlay);

			_fragApproach.onMapSwitch(_currentFloor.floorNum,
					_currentFloor.getFloorProfile());
			// Applies the current category selection to the new floor's markers.
			_setCateData();
		} else if (INIT_TYPE.TREASURE == _initType) {
			_treasureOverlay = new TreasureOverlay(_activity, _mapView, floor,
					_fragTreasure);
			_treasureOverlay.setVisible(true);
			_mapView.addLayer(_treasureOverlay);

			_fragTreasure.onMapSwitch(_currentFloor.floorNum,
					_currentFloor.getFloorProfile());
			// The treasure data set for the new floor is built straight away, so markers appear
			// without waiting for mapTreasureDataUpdate.
			_treasureOverlay.updateTreasureDataSet(_currentFloor
					.makeTreasureDataSet());
		}

		_locRouteOverlay = new LocationAndRouteOverlay(_activity, _mapView,
				this, floor, _location);
		_locRouteOverlay.setVisible(true);
		// Carries the route flag over, so a route shown before the switch stays drawn on the new
		// floor.
		_locRouteOverlay.showRoute(_showRoute);
		_mapView.addLayer(_locRouteOverlay);

		_mapView.setAlive(true);

		// The view is fitted to the width of the base image whether or not a route is shown.
		if (_showRoute) {
			_mapView.centerFitWidth(_baseLayer.getImg().getIntrinsicWidth(),
					_baseLayer.getImg().getIntrinsicHeight());
		} else {
			_mapView.centerFitWidth(_baseLayer.getImg().getIntrinsicWidth(),
					_baseLayer.getImg().getIntrinsicHeight());
		}
	}

	/**
	 * Queries only stall features; the cursor is closed in finally even when one feature fails to
	 * load.
	 */
	private void _loadAllFeature() throws IllegalAccessException,
			IllegalArgumentException {
		Cursor data = _currentMap.queryFeatureByLayer(LAYER_STALL);
		try {
			while (data.moveToNext()) {
				_loadFeature(data);
			}
		} finally {
			data.close();
		}
	}

	/**
	 * Skips every feature when the floor has no base image, and skips features of the base layer.
	 * Otherwise it parses the geometry from the layer's geometry type and the feature's data, adds
	 * the layer symbol and attributes, and stores the graphic under its id cast to int.
	 */
	private void _loadFeature(Cursor data) throws IllegalAccessException,
			IllegalArgumentException {
		Feature feature = new Feature();
		feature.loadFromCursor(data);
		final long id = feature.JC_Id;
		String layerName = feature.JCLayerName;
		if (null == _baseLayer || BaseLayer.BASE_LAYER_NAME.equals(layerName))
			return;
		Layers layer = _layerMap.get(layerName);
		GraphicsLayer gl = _graphicsLayerMap.get(layerName);

		String geoType = layer.JCGeoType;
		String geoData = feature.JCGeoData;
		Geometry geometry = GeometryTool.String2Geo(geoType, geoData);
		Symbol symbol = Floor.makeSymbol(layer);
		Attributes attr = _currentMap.queryAttribute(feature.JC_Id);
		Graphic g = new Graphic(geometry, symbol, attr, id);

		gl.addGraphic((int) id, g);
	}

	/**
	 * The graphics layer's extent comes from the floor profile bounds, and annotation is on so
	 * feature labels are drawn.
	 */
	private void _loadLayer(Layers layer) throws IllegalAccessException,
			IllegalArgumentException {
		Symbol symbol = Floor.makeSymbol(layer);
		Fields fields = layer.getFields();
		Profile profile = _currentMap.queryProfile();
		Envelop extent = new Envelop(profile.JCLeft, profile.JCTop,
				profile.JCRight, profile.JCBottom);
		GraphicsLayer gl = new GraphicsLayer(symbol, fields, extent);
		gl.setVisible(true);
		gl.setAnnotation(true);
		_graphicsLayerMap.put(layer.JCName, gl);
	}

	/**
	 * Deploys the map data (an IOException is printed and start-up goes on), shows the loading
	 * bar, then defers CMD_FML_START before moving on, so loading starts once FirstMapLoad is the
	 * current state.
	 */
	class Init extends State {

		@Override
		public void enter() {
			LogManager.amLog("Init enter");
			MapDataManager mdm = new MapDataManager(_activity);
			try {
				mdm.deployMap();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_actionBar.showLoadingBar();
			deferMessage(obtainMessage(CMD_FML_START));
			transitionTo(_stateFirstMapLoad);
		}

		@Override
		public void exit() {
			LogManager.amLog("Init exit");
		}

		@Override
		public boolean processMessage(Message message) {
			log("Init processMessage what=" + message.what);
			boolean ret = false;
			switch (message.what) {
			default:
			}
			return ret;
		}
	}

	class FirstMapLoad extends State {
		/**
		 * Limits recovery to one reDeployMap for the life of this machine; a second CMD_FML_ERROR
		 * rethrows the carried exception into the toast.
		 */
		private boolean _reDeployed = false;

		@Override
		public void enter() {
			LogManager.amLog("FirstMapLoad enter");
		}

		@Override
		public void exit() {
			LogManager.amLog("FirstMapLoad exit");
		}

		@Override
		public boolean processMessage(Message message) {
			log("FirstMapLoad processMessage what=" + message.what);
			boolean ret = false;
			switch (message.what) {
			case CMD_FML_START:
				// Loads the first floor inside this handler; _loadFirstMap reports its own outcome
				// as CMD_FML_OK or CMD_FML_ERROR.
				_loadFirstMap();
				ret = true;
				break;
			case CMD_FML_OK:
				// Deferred like in Init, so BuildingLoad begins loading the other floors once it
				// is entered.
				deferMessage(obtainMessage(CMD_LOAD_START));
				transitionTo(_stateBuildingLoad);
				ret = true;
				break;
			case CMD_FML_ERROR:
				// After the map data is redeployed successfully, the first map is loaded once
				// more. If redeployment throws, or the map fails again after it, a toast is shown
				// and the machine stays in this state.
				MapDataManager mdm = new MapDataManager(_activity);
				try {
					if (_reDeployed)
						throw (Exception) message.obj;
					_reDeployed = true;
					mdm.reDeployMap();
					sendMessage(CMD_FML_START);
				} catch (Exception e) {
					Toast.makeText(_activity,
							"加载首张失败:" + e.toString(),
							Toast.LENGTH_LONG).show();
				}
				ret = true;
				break;
			default:
			}
			return ret;
		}
	}

	class BuildingLoad extends State {
		@Override
		public void enter() {
			LogManager.amLog("BuildingLoad enter");
		}

		@Override
		public void exit() {
			LogManager.amLog("BuildingLoad exit");
		}

		@Override
		public boolean processMessage(Message message) {
			log("BuildingLoad processMessage what=" + message.what);
			boolean ret = false;
			switch (message.what) {
			case CMD_LOAD_START:
				_loadBuildingData();
				ret = true;
				break;
			case CMD_LOAD_OK:
				// Treasure mode goes straight to Treasure. Other modes first post adding the
				// approach fragment, then enter Normal.
				if (_initType == INIT_TYPE.TREASURE) {
					transitionTo(_stateTreasure);
				} else {
					_handlerMain.post(new Runnable() {
						@Override
						public void run() {
							FragmentTransaction ft = _fragmentManager
									.beginTransaction();
							ft.add(R.id.field_frag_approach, _fragApproach);
							ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
							ft.commit();
						}
					});
					transitionTo(_stateNormal);
				}
				ret = true;
				break;
			case CMD_LOAD_ERROR:
				// After a load error the machine stays in BuildingLoad; backStack then quits it.
				Toast.makeText(_activity,
						"加载地图失败:" + message.obj.toString(), Toast.LENGTH_LONG)
						.show();
				ret = true;
				break;
			default:
			}
			return ret;
		}
	}

	class Normal extends State {
		/**
		 * Looks up the feature with _guid on the current floor and calls it out at the centre of
		 * its bounds. A null or empty cursor, or any exception while reading, leaves no callout;
		 * the cursor is closed in every case once it is obtained.
		 */
		private void _calloutLocationFeature() {
			Cursor data = _currentMap.queryFeatureByGUID(_guid);
			if (null == data)
				return;
			try {
				if (!data.moveToFirst())
					return;
				Feature feature = new Feature();
				feature.loadFromCursor(data);
				Attributes attr = _currentMap
						.queryAttribute(feature.JC_Id);
				// Centre of the bounding box, e.g. left 100 and right 300 give x = 200.
				double x = (feature.JCLeft + feature.JCRight) / 2.0;
				double y = (feature.JCTop + feature.JCBottom) / 2.0;
				BuildingLoc loc = new BuildingLoc(_currentFloor.floorNum, x, y);
				String name = attr.getString("name");
				showCallout(loc, feature.JC_Id, name);
			} catch (Exception e) {
				// no callout when the feature can't be read
			} finally {
				data.close();
			}
		}

		@Override
		public void enter() {
			// Runs on every entry, including returns from panels and routes, so in LOCATION mode
			// the feature callout is shown again each time.
			LogManager.amLog("Normal enter");
			_actionBar.showActionBar();
			_showOverPanel(true);
			_overlayClickable(true);
			if (INIT_TYPE.LOCATION == _initType) {
				_calloutLocationFeature();
			}
		}

		@Override
		public void exit() {
			LogManager.amLog("Normal exit");
		}

		@Override
		public boolean processMessage(Message message) {
			if (CMD_SENSOR_ROTATION != message.what)
				log("Navigate processMessage what=" + message.what);
			boolean ret = false;
			switch (message.what) {
			case CMD_SWITCH_START:
				// The floor number arrives as an Integer boxed by goFloor.
				Integer floorNum = (Integer) message.obj;
				_switchFloorMap(floorNum);
				ret = true;
				break;
			case CMD_SWITCH_OK:
				// The new floor's overlays are made clickable after a successful switch.
				_overlayClickable(true);
				ret = true;
				break;
			case CMD_SWITCH_ERROR:
				Toast.makeText(_activity,
						"切换地图失败:" + message.obj.toString(), Toast.LENGTH_LONG)
						.show();
				ret = true;
				break;
			case CMD_FILTER_SHOW:
				transitionTo(_stateKeywordFilter);
				ret = true;
				break;
			case CMD_CATEGORY_SHOW:
				transitionTo(_stateCategoryPanel);
				ret = true;
				break;
			case CMD_ROUTE_SOURCE:
				transitionTo(_stateFreeRoute);
				ret = true;
				break;
			case CMD_SET_DISPLAY_CTG:
				_setCateData();
				ret = true;
				break;
			// Plans from the current _location to the picked target. Both -1 and -2 from _routeTo
			// mean no route and keep Normal with a toast; success stores the distance and enters
			// RouteTo, which reads the title and target routePlannTo stored.
			case CMD_ROUTE_TO: {
				BuildingLoc loc = (BuildingLoc) message.obj;
				LogManager.amLog("Route plan ---floor:" + _location.floorNum
						+ ", x:" + _location.floorX + ", y:" + _location.floorY);
				boolean planed = _routePlann(_location);
				if (planed) {
					int res = _routeTo(loc);
					if (-1 == res) {
						Toast.makeText(_activity,
								"你所选择的目标附近不可到达", Toast.LENGTH_SHORT)
								.show();
					} else if (-2 == res) {
						Toast.makeText(_activity,
								"你所在的位置到目标没有可达路径", Toast.LENGTH_SHORT)
								.show();
					} else {
						LogManager.amLog("Route to ---floor:" + loc.floorNum
								+ ", x:" + loc.floorX + ", y:" + loc.floorY);
						_stateRouteTo.setDistance(res);
						transitionTo(_stateRouteTo);
					}
				} else {
					Toast.makeText(_activity,
							"你所在的位置附近不可到达", Toast.LENGTH_SHORT).show();
				}
				ret = true;
				break;
			}
			case CMD_NAVIGATE_TO: {
				BuildingLoc loc = (BuildingLoc) message.obj;
				LogManager.amLog("Navigate plan ---floor:" + loc.floorNum
						+ ", x:" + loc.floorX + ", y:" + loc.floorY);
				boolean planed = _navigatePlann(loc);
				if (planed) {
					// After a successful plan, the current location is deferred as CMD_UPDATE_LOC,
					// so Navigate works out its first route and distance as soon as it is current.
					deferMessage(obtainMessage(CMD_UPDATE_LOC, _location));
					transitionTo(_stateNavigate);
				} else {
					Toast.makeText(_activity,
							"你选择的目标附近不可到达", Toast.LENGTH_SHORT).show();
				}
				ret = true;
				break;
			}
			case CMD_UPDATE_LOC: {
				BuildingLoc loc = (BuildingLoc) message.obj;
				// Only a traced location moves the map to another floor; the floor buttons,
				// location overlay and callout distance are always updated.
				if (_traceLocation) {
					_switchFloorMap(loc.floorNum);
				}
				_updateFloorBtnsForLoc(loc.floorNum);
				if (null != _locRouteOverlay) {
					_locRouteOverlay.updateLocation(loc);
				}
				_updateCalloutDistance(loc);
				ret = true;
				break;
			}
			case CMD_SENSOR_ROTATION: {
				// In Normal rotation only refreshes the location overlay frame; the map itself
				// does not turn.
				if (null != _locRouteOverlay) {
					_locRouteOverlay.updateFrame();
				}
				ret = true;
				break;
			}
			default:
			}
			return ret;
		}
	}

	/**
	 * Shows the category fragment in the shared host area and closes it on exit. Back or a second
	 * category click returns to Normal.
	 */
	class CategoryPanel extends State {
		private void _showCategory() {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					FragmentTransaction ft = _fragmentManager
							.beginTransaction();
					// The fragment edits the shared _ctgRecordList, which _setCateData reads when
					// the panel closes.
					_fragCate = new FragmentIndoorCategory(_ctgRecordList,
							IndoorMapStateMachine.this);
					ft.replace(R.id.field_frag_host, _fragCate);
					ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
					ft.commit();
				}
			});
		}

		private void _closeCategory() {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					if (null != _fragCate) {
						_fragCate.closeClean();
						_fragCate.removeSelf();
						_fragCate = null;
						// Reapplies categories after the fragment is removed, so picks made in the
						// panel reach the markers.
						_setCateData();
					}
				}
			});
		}

		@Override
		public void enter() {
			LogManager.amLog("CategoryPanel enter");
			_showCategory();
		}

		@Override
		public void exit() {
			LogManager.amLog("CategoryPanel exit");
			_closeCategory();
			// Also hides any callout opened while the panel was up.
			hideCallout();
		}

		@Override
		public boolean processMessage(Message message) {
			log("CategoryPanel processMessage what=" + message.what);
			boolean ret = false;
			switch (message.what) {
			case CMD_BACK_STACK:
				transitionTo(_stateNormal);
				ret = true;
				break;
			case CMD_CATEGORY_SHOW:
				transitionTo(_stateNormal);
				ret = true;
				break;
			default:
			}
			return ret;
		}
	}

	/**
	 * Shows the stall list for the building in the shared host area; only back leaves it, and exit
	 * removes the list.
	 */
	class KeywordFilter extends State {
		private void _showStallList() {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					FragmentTransaction ft = _fragmentManager
							.beginTransaction();
					_fragStall = new FragmentIndoorStallList(
							IndoorMapStateMachine.this, _building);
					ft.replace(R.id.field_frag_host, _fragStall);
					ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
					ft.commit();
				}
			});
		}

		private void _closeStallList() {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					if (null != _fragStall) {
						_fragStall.removeSelf();
						_fragStall = null;
					}
				}
			});
		}

		@Override
		public void enter() {
			LogManager.amLog("KeywordFilter enter");
			_showStallList();
		}

		@Override
		public void exit() {
			LogManager.amLog("KeywordFilter exit");
			_closeStallList();
		}

		@Override
		public boolean processMessage(Message message) {
			log("KeywordFilter processMessage what=" + message.what);
			boolean ret = false;
			switch (message.what) {
			case CMD_BACK_STACK:
				transitionTo(_stateNormal);
				ret = true;
				break;
			default:
			}
			return ret;
		}
	}

	/**
	 * The next long-press on the location overlay picks the route start; a start near the graph
	 * runs the search and moves to RoutePlanned.
	 */
	class FreeRoute extends State {
		@Override
		public void enter() {
			LogManager.amLog("FreeRoute enter");
			Toast.makeText(_activity, "下次长按指定寻路起点",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void exit() {
			LogManager.amLog("FreeRoute exit");
		}

		@Override
		public boolean processMessage(Message message) {
			log("FreeRoute processMessage what=" + message.what);
			boolean ret = false;
			switch (message.what) {
			case CMD_BACK_STACK:
				transitionTo(_stateNormal);
				ret = true;
				break;
			case CMD_LOC_LONG_CLICK: {
				BuildingLoc loc = (BuildingLoc) message.obj;
				LogManager.amLog("source---floor:" + loc.floorNum + ", x:"
						+ loc.floorX + ", y:" + loc.floorY);
				boolean planed = _routePlann(loc);
				if (planed) {
					transitionTo(_stateRoutePlanned);
				} else {
					Toast.makeText(_activity,
							"你选择的目标附近不可到达", Toast.LENGTH_SHORT).show();
				}
				ret = true;
				break;
			}
			default:
			}
			return ret;
		}
	}

	/**
	 * Each long-press picks a target and routes from the fixed start with the kept search, so
	 * several targets can be tried without a new search. Exit clears the route and the search
	 * result.
	 */
	class RoutePlanned extends State {
		@Override
		public void enter() {
			LogManager.amLog("RoutePlanned enter");
			Toast.makeText(_activity, "长按可以指定寻路终点", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void exit() {
			LogManager.amLog("RoutePlanned exit");
			_showRoute = false;
			_locRouteOverlay.showRoute(_showRoute);
			_searchResult = null;
		}

		@Override
		public boolean processMessage(Message message) {
			log("RoutePlanned processMessage what=" + message.what);
			boolean ret = false;
			switch (message.what) {
			case CMD_BACK_STACK:
				transitionTo(_stateNormal);
				ret = true;
				break;
			case CMD_LOC_LONG_CLICK: {
				BuildingLoc loc = (BuildingLoc) message.obj;
				LogManager.amLog("target---floor:" + loc.floorNum + ", x:"
						+ loc.floorX + ", y:" + loc.floorY);
				int res = _routeTo(loc);
				// The result (a distance or -1/-2) is only logged; the state stays the same.
				LogManager.amLog("routeTo result:" + res);
				ret = true;
				break;
			}
			default:
			}
			return ret;
		}
	}

	/**
	 * Holds the panel data: title and target from setData and the distance from setDistance, all
	 * set before the state is entered.
	 */
	class RouteTo extends State {
		int _distance;
		BuildingLoc _loc;
		String _title;

		public void closeRoutePanel() {
			this._closeRoutePanel();
		}

		public void setDistance(int distance) {
			// Stores the distance in display units, e.g. 150 map units become (int)(150 *
			// Constants.SCALE).
			this._distance = (int) (distance * Constants.SCALE);
		}

		public void setData(String title, BuildingLoc loc) {
			this._title = title;
			this._loc = loc;
		}

		private void _showRoutePanel() {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					_fragRoutePanel = new FragmentIndoorRoutePanel(
							IndoorMapStateMachine.this, _title, _distance, _loc);
					FragmentTransaction ft = _fragmentManager
							.beginTransaction();
					ft.add(R.id.field_frag_route, _fragRoutePanel);
					ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
					ft.commit();
				}
			});
		}

		private void _closeRoutePanel() {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					if (null != _fragRoutePanel) {
						_fragRoutePanel.removeSelf();
						_fragRoutePanel = null;
					}
				}
			});
		}

		/**
		 * Shows the route, hides the over panel and callout, swaps in the navigate bar, makes
		 * overlays unclickable, adds the route panel and passes the title to Navigate.
		 */
		@Override
		public void enter() {
			LogManager.amLog("RouteTo enter");
			hideCallout();
			_showRoute = true;
			_locRouteOverlay.showRoute(_showRoute);
			_showOverPanel(false);
			_actionBar.showNavigateBar();
			_overlayClickable(false);
			_showRoutePanel();
			_stateNavigate.setTitle(_title);
		}

		@Override
		public void exit() {
			LogManager.amLog("RouteTo exit");
			// Leaving clears the route and search result and restores the panel, clickable
			// overlays and route panel removal.
			_showRoute = false;
			_locRouteOverlay.showRoute(_showRoute);
			_searchResult = null;
			_showOverPanel(true);
			_overlayClickable(true);
			_closeRoutePanel();
		}

		@Override
		public boolean processMessage(Message message) {
			boolean ret = false;
			switch (message.what) {
			case CMD_BACK_STACK:
				transitionTo(_stateNormal);
				ret = true;
				break;
			default:
			}
			return ret;
		}
	}

	class Navigate extends State {

		/**
		 * Double-press guard for leaving navigation. The first back clears it and shows a toast,
		 * and CMD_NAV_BACK_LOC sets it again 2000 ms later; a second back within that time returns
		 * to Normal.
		 */
		private boolean _backLock;
		private BuildingLoc _loc;

		/**
		 * Smoothed heading in degrees; each orientation reading is given 0.1 of the weight.
		 */
		private float _angle = 0;
		private float _lowpassArg = 0.1f;
		private TextView _lableTitle;
		private TextView _lableDist;

		public void init(TextView lableTitle, TextView lableDist) {
			this._lableTitle = lableTitle;
			this._lableDist = lableDist;
		}

		public void setTitle(final String title) {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					_lableTitle.setText(title);
				}
			});
		}

		/**
		 * A negative distance, such as a -1 or -2 code times a positive Constants.SCALE, leaves
		 * the label empty; others show one decimal.
		 */
		private void _updateDist(final double distance) {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					String ret = "";
					if (distance >= 0) {
						ret = String.format("距离:%.01f米", distance);
					}
					_lableDist.setText(ret);
				}
			});
		}

		private void _updateRotate(SensorEvent event) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				// Shifts the reading and keeps it within 0 to 360: 300 gives 380 % 360 = 20.
				// Java's % keeps the sign of a negative input, hence the +360, e.g. -100 gives -20
				// and then 340.
				float x = (event.values[0] + 80) % 360;
				if (x < 0) {
					x += 360;
				}
				_angle = _lowPassFilter(x, _angle);
				// Uses _loc from the last location update, which Normal defers before entering
				// this state.
				_centerMapToRotation(_loc.floorX, _loc.floorY, NAV_SCALE,
						-_angle);
				break;
			default:
			}
		}

		private float _lowPassFilter(float current, float last) {
			// Blends the new and old heading: current 20 and last 10 give 2 + 9 = 11.
			return current * _lowpassArg + last * (1 - _lowpassArg);
		}

		@Override
		public void enter() {
			LogManager.amLog("Navigate enter");
			hideCallout();
			_showOverPanel(false);
			_actionBar.showNavigateBar();
			_overlayClickable(false);
			// The map is locked while navigating, so the view follows only location and heading
			// updates.
			_mapView.lockMap(true);
			_backLock = true;
			_locRouteOverlay.setNavigateMode(true);
			// The route panel from RouteTo is closed, because the navigate bar takes over.
			_stateRouteTo.closeRoutePanel();
		}

		@Override
		public void exit() {
			LogManager.amLog("Navigate exit");
			_showRoute = false;
			_locRouteOverlay.showRoute(_showRoute);
			_searchResult = null;
			_showOverPanel(true);
			_actionBar.showActionBar();
			_overlayClickable(true);
			_mapView.lockMap(false);
			_locRouteOverlay.setNavigateMode(false);
			// On exit the whole floor is refitted after the rotated, zoomed navigation view.
			_mapView.centerFitWidth(_baseLayer.getImg().getIntrinsicWidth(),
					_baseLayer.getImg().getIntrinsicHeight());
		}

		@Override
		public boolean processMessage(Message message) {
			if (CMD_SENSOR_ROTATION != message.what)
				log("Navigate processMessage what=" + message.what);
			boolean ret = false;
			switch (message.what) {
			case CMD_BACK_STACK:
				if (!_backLock) {
					transitionTo(_stateNormal);
				} else {
					_backLock = false;
					Toast.makeText(_activity,
							"再次点击返回键退出导航", Toast.LENGTH_SHORT).show();
					sendMessageDelayed(CMD_NAV_BACK_LOC, 2000);
				}
				ret = true;
				break;
			case CMD_UPDATE_LOC: {
				_loc = (BuildingLoc) message.obj;
				LogManager.amLog("Navigate to ---floor:" + _loc.floorNum
						+ ", x:" + _loc.floorX + ", y:" + _loc.floorY);
				// Distance is read from the destination search. The map switches to the location's
				// floor if needed and is recentred with the current heading, and the label shows
				// the distance times Constants.SCALE.
				double dist = _navigateTo(_loc);
				_switchFloorMap(_loc.floorNum);
				_centerMapToRotation(_loc.floorX, _loc.floorY, NAV_SCALE,
						-_angle);
				_updateDist(dist * Constants.SCALE);
				break;
			}
			case CMD_NAV_BACK_LOC: {
				_backLock = true;
				ret = true;
				break;
			}
			case CMD_SENSOR_ROTATION: {
				SensorEvent event = (SensorEvent) message.obj;
				_updateRotate(event);
				ret = true;
				break;
			}
			default:
			}
			return ret;
		}
	}

	class Treasure extends State {

		/**
		 * Posts the treasure fragment into its own host area, replacing what was there.
		 */
		private void _showTreasure() {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					FragmentTransaction ft = _fragmentManager.beginTransaction();
					ft.replace(R.id.field_frag_treasure, _fragTreasure);
					ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
					ft.commit();
				}
			});
		}

		@Override
		public void enter() {
			LogManager.amLog("Treasure enter");
			// The header is removed in treasure mode, and the map keeps only the treasure overlay.
			_actionBar.showHead(false);
			_showTreasure();
		}

		@Override
		public void exit() {
			LogManager.amLog("Treasure exit");
		}

		@Override
		public boolean processMessage(Message message) {
			log("Treasure processMessage what=" + message.what);
			boolean ret = false;
			switch (message.what) {
			case CMD_BACK_STACK:
				// Back is consumed with no transition; backStack also sends nothing while Treasure
				// is current.
				ret = true;
				break;
			case CMD_UPDATE_LOC: {
				// Location updates are left unhandled here.
				ret = false;
				break;
			}
			default:
			}
			return ret;
		}
	}

}

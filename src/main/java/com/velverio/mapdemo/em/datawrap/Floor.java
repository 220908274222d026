/*
 * Wraps one floor's map project: the constructor opens the Project at the given url, reads its
 * Profile and loads the stairway, escalator and stall features into lookup arrays. The building
 * then calls addGraphNodes to lay a square grid over the profile extent, adding a digraph node
 * through IBuilding at each grid point inside a navigate polygon. It then calls calcConnectivity
 * to join neighbouring nodes and hand the stairways to the building. Keys from getKey are offset
 * by the floor's start key, so all floors share one key space. getNearKey and locationProjection
 * snap a map point onto the navigate polygons, and the make methods build graphics layers and
 * marker lists for category and treasure display.
 */
package com.velverio.mapdemo.em.datawrap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.velverio.map.GraphicsLayer;
import com.velverio.map.core.Graphic;
import com.velverio.map.core.attribute.Attributes;
import com.velverio.map.core.attribute.Fields;
import com.velverio.map.core.symbol.SimpleFillSymbol;
import com.velverio.map.core.symbol.SimpleLineSymbol;
import com.velverio.map.core.symbol.SimpleMarkerSymbol;
import com.velverio.map.core.symbol.Symbol;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Geometry;
import com.velverio.map.geometry.Point;
import com.velverio.map.geometry.Polygon;
import com.velverio.map.utils.GeometryTool;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.Constants;
import com.velverio.mapdemo.em.datawrap.dbtables.Feature;
import com.velverio.mapdemo.em.datawrap.dbtables.Layers;
import com.velverio.mapdemo.em.datawrap.dbtables.Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Floor {

	private static final String LAYER_NAVIGATE = "navigate";
	private static final String LAYER_STAIRWAY = "stairway";
	private static final String LAYER_ESCALATOR = "escalator";
	private static final String LAYER_STALL = "stall";
	/**
	 * The LOC pair (radius 300, at most 10 candidates) serves locationProjection and the NAV pair
	 * (radius 500, at most 20) serves getNearKey, so key lookup searches a wider area than
	 * location snapping.
	 */
	private static final int PROJECTION_LOC_COUNT = 10;
	private static final double PROJECTION_LOC_RADIUS = 300;
	private static final double PROJECTION_NAV_RADIUS = 500;
	private static final int PROJECTION_NAV_COUNT = 20;
	public final String floorName;
	public final int floorNum;

	private Context _context;
	private IBuilding _iBuilding;
	private Project _mapProj;
	private Profile _profile;
	
	/**
	 * The grid state below is set only by addGraphNodes. Until then width and height are 0, so
	 * getKey returns -1 for every cell, and _navigateLayer is still null, so getNearKey and
	 * locationProjection need addGraphNodes to have run.
	 */
	private double _graphGrid;
	private int _graphKeyCount;
	private int _graphStartKey;
	private int _graphGridWidth;
	private int _graphGridHeight;
	private GraphicsLayer _navigateLayer;
	/**
	 * Stairways and escalators share this array, keyed by Stairway.num; a later feature with the
	 * same num replaces the earlier one.
	 */
	private SparseArray<Stairway> _stairwayArray= new SparseArray<Stairway>();
	/**
	 * Stalls are held twice: in load order here for getStallList, and keyed by feature id in
	 * _stallArray for getStall.
	 */
	private List<Stall> _stallList = new ArrayList<Stall>();
	private SparseArray<Stall> _stallArray= new SparseArray<Stall>();
	private List<RouteSeg> _routeSegList = new ArrayList<RouteSeg>();
	/**
	 * Treasure points accumulate across addTreasureMarkers calls until cleanTreasureMarkers; only
	 * the icon from the latest call is kept.
	 */
	private List<Point> _treasureMarkerList = new ArrayList<Point>();
	private Bitmap _treasureMarkerIcon;
	private List<TreasureArea> _treasureAreaList = new ArrayList<TreasureArea>();

	public void addSeg(RouteSeg seg){
		_routeSegList.add(seg);
	}
	/**
	 * Returns the live list, so callers see later addSeg and cleanSeg changes.
	 */
	public List<RouteSeg> getSegList(){
		return _routeSegList;
	}
	
	public void cleanSeg(){
		LogManager.amLog("----------------------clean seg floor:"+floorNum);
		_routeSegList.clear();
	}
	
	public List<Stall> getStallList(){
		return _stallList;
	}
	
	/**
	 * Looks up by feature id and returns null for an id that was not loaded as a stall.
	 */
	public Stall getStall(int fid){
		return _stallArray.get(fid);
	}
	
	public Floor(Context context, IBuilding ib, String floorName, int floorNum, String url){
		this.floorName = floorName;
		this.floorNum = floorNum;
		_context = context;
		_iBuilding = ib;
		// Order matters here: the profile query and the feature loading below all use the Project
		// opened on this line, while the routing grid is left for addGraphNodes.
		_mapProj = new Project(context, url);
		_profile = _mapProj.queryProfile();
		_initStairwayArray();
		_initStallList();
	}
	
	public Project getFloorMap(){
		return _mapProj;
	}
	
	public Profile getFloorProfile(){
		return _profile;
	}
	
	/**
	 * Only the X scale from the profile is returned.
	 */
	public double getScale(){
		return this._profile.JCScaleX;
	}
	
	public int getGraphKeyCount(){
		return _graphKeyCount;
	}
	
	public int getGraphStart(){
		return _graphStartKey;
	}
	
	/**
	 * Row-major key offset by this floor's start key. Example: start 1000, width 21, (3,2) gives
	 * 1000+42+3 = 1045. A cell outside the grid gives -1, which is no node.
	 */
	public int getKey(int x, int y){
		if(x<0||y<0||x>=_graphGridWidth||y>=_graphGridHeight) return -1;
		return _graphStartKey+_graphGridWidth*y+x;
	}
	
	/**
	 * Upper bound on the widening squares that getNearKeyOld tries after the first one.
	 */
	private static final int SCAN_STEP = 10;
	public int getNearKey(double xPos, double yPos){
		// Snaps the point onto the nearest navigate polygon first, then searches the grid around
		// the snapped point; returns -1 if no polygon is in range or no node is found near it.
		ProjectionRet pr = _projectionToNavigateArea(new Point(xPos, yPos), PROJECTION_NAV_RADIUS, PROJECTION_NAV_COUNT);
		
		return pr==null?-1:getNearKeyOld(pr.p.getX(), pr.p.getY());
	}
	
	public int getNearKeyOld(double xPos, double yPos){
		// Truncating division maps a position to a cell, e.g. (47, 23) with grid 10 gives cell (4,
		// 2). The first test is the square from (4,2) to (5,3); then for n = 1 to 10 the square
		// starting at (x-n, y-n) with side 2n+1 is tested, stopping at the first hit. Only the
		// four corners of each square are checked, not the cells between them.
		int x = (int) (xPos/_graphGrid);
		int y = (int) (yPos/_graphGrid);
		int nearKey = -1;
		int scanCount = 1;
		nearKey = _getAroundKey(x, y, 1);
		while((-1==nearKey)&&(scanCount<=SCAN_STEP)){
			nearKey = _getAroundKey(x-scanCount, y-scanCount, scanCount*2+1);
			scanCount++;
		}
		if(-1==nearKey){
			LogManager.amLog("*************************no near key-----------------------------");
		}
		return nearKey;
	}
	
	/**
	 * Tests the corners (x, y), (x+step, y), (x+step, y+step) and (x, y+step) in that order and
	 * returns the first key that has a node in the building digraph, or -1. Corners off the grid
	 * get key -1 from getKey and are looked up as such.
	 */
	private int _getAroundKey(int x, int y, int step){
		int k0 = getKey(x, y);
		int k1 = getKey(x+step, y);
		int k2 = getKey(x+step, y+step);
		int k3 = getKey(x, y+step);
		
		if(null==_iBuilding.getDigraphNode(k0)){
			if(null!=_iBuilding.getDigraphNode(k1)){
				k0 = k1;
			}else if(null!=_iBuilding.getDigraphNode(k2)){
				k0 = k2;
			}else if(null!=_iBuilding.getDigraphNode(k3)){
				k0 = k3;
			}else{
				k0 = -1;
			}
		}
		return k0;
	}
	
	public Stairway getStairway(int num){
		return _stairwayArray.get(num);
	}
	
	public void addTreasureMarkers(List<Point> tml, Bitmap markerIcon){
		_treasureMarkerIcon = markerIcon;
		_treasureMarkerList.addAll(tml);
	}
	
	public void addTreasureAreas(List<TreasureArea> tal){
		_treasureAreaList.addAll(tal);
	}
	
	public void cleanTreasureMarkers(){
		_treasureMarkerList.clear();
	}
	
	public void cleanTreasureAreas(){
		_treasureAreaList.clear();
	}

	/**
	 * 读取某一分类的marker
	 * @param ctg
	 * @return
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws JSONException
	 */
	public CtgResultSet makeCtgResultSet(String ctg) throws IllegalAccessException, IllegalArgumentException, JSONException {
		// The layer named by the category supplies both the symbol and the fields; each of its
		// feature rows becomes a graphic in a new layer spanning the profile extent and a
		// CtgMarker, in cursor order.
		Layers layer = _mapProj.queryLayerByName(ctg);
		Symbol symbol = makeSymbol(layer);
		Fields fields = layer.getFields();
		GraphicsLayer gl = _loadMarkerGL(symbol, fields);
		List<CtgMarker> markers = _loadMarkers(gl, ctg, symbol, layer.JCGeoType);
		Bitmap markerIcon = CtgResultSet.getMarkerIcon(_context, ctg);
		CtgResultSet ret = new CtgResultSet(ctg, gl, markers, markerIcon);
		return ret;
	}
	
	public List<CtgResultSet> makeCtgResultSetList(List<String> ctgList) throws IllegalAccessException, IllegalArgumentException, JSONException{
		// One result set per category, in list order; an exception from any category ends the
		// whole call.
		List<CtgResultSet> ret = new ArrayList<CtgResultSet>();
		for(String ctg:ctgList){
			ret.add(makeCtgResultSet(ctg));
		}
		return ret;
	}
	
	/**
	 * 读取treasure的marker
	 * @return
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public TreasureDataSet makeTreasureDataSet() throws IllegalAccessException, IllegalArgumentException{
		// The CTG_LAYER_WC layer is read only for its symbol and fields; the marker positions come
		// from the points given to addTreasureMarkers.
		Layers layer = _mapProj.queryLayerByName(CtgRecordList.CTG_LAYER_WC);
		Symbol symbol = makeSymbol(layer);
		Fields fields = layer.getFields();
		GraphicsLayer gl = _makeTreasureGL(symbol, fields);
		List<TreasureMarker> markers = _makeTreasureMarkers(gl, symbol, _treasureMarkerList);
		TreasureDataSet ret = new TreasureDataSet(gl, markers, _treasureMarkerIcon, _treasureAreaList);
		return ret;
	}
	
	private GraphicsLayer _makeTreasureGL(Symbol symbol, Fields fields){
		Envelop extent = new Envelop(_profile.JCLeft, _profile.JCTop, _profile.JCRight, _profile.JCBottom);
		GraphicsLayer gl = new GraphicsLayer(symbol, fields, extent);
		return gl;
	}
	
	private List<TreasureMarker> _makeTreasureMarkers(GraphicsLayer gl, Symbol symbol, List<Point> posList){
		List<TreasureMarker> ret = new ArrayList<TreasureMarker>();
		int len = posList.size();
		// Ids are list positions 0 to n-1 and serve as both the graphic key and the TreasureMarker
		// id, so a graphic's id is the index of its point in _treasureMarkerList.
		for(int i=0; i<len; i++){
			ret.add(_makeTreasureMarker(gl, symbol, posList.get(i), i));
		}
		return ret;
	}
	
	private TreasureMarker _makeTreasureMarker(GraphicsLayer gl, Symbol symbol, Point pos, int id){
		// The graphic gets its own Point rather than the element stored in the list.
		Geometry geometry = new Point(pos.getX(), pos.getY());
		Graphic g = new Graphic(geometry, symbol, null, id);
		gl.addGraphic(id, g);
		TreasureMarker tm = new TreasureMarker(floorNum, id, "");
		return tm;
	}
	
	private GraphicsLayer _loadMarkerGL(Symbol symbol, Fields fields){
		Envelop extent = new Envelop(_profile.JCLeft, _profile.JCTop, _profile.JCRight, _profile.JCBottom);
		GraphicsLayer gl = new GraphicsLayer(symbol, fields, extent);
		return gl;
	}
	
	private List<CtgMarker> _loadMarkers(GraphicsLayer gl, String ctg, Symbol symbol, String geoType) throws IllegalAccessException, IllegalArgumentException, JSONException{
		List<CtgMarker> ret = new ArrayList<CtgMarker>();
		//查询该分类下的所有记录，并添加到map上
		Cursor data = _mapProj.queryFeatureByLayer(ctg);
		// The cursor is closed also when a row fails to load.
		try{
			while(data.moveToNext()){
				_loadMarker(gl, data, ret, symbol, geoType);
			}
		}finally{
			data.close();
		}
		return ret;
	}
	
	private void _loadMarker(GraphicsLayer gl, Cursor data, List<CtgMarker> markerList, Symbol symbol, String geoType) throws IllegalAccessException, IllegalArgumentException, JSONException{
		Feature feature = new Feature();
		feature.loadFromCursor(data);
		CtgMarker cm = new CtgMarker(floorNum, feature, "");
		markerList.add(cm);
		String geoData = feature.JCGeoData;
		// Every feature of a category is parsed with the layer's single geo type.
		Geometry geometry = GeometryTool.String2Geo(geoType, geoData);
        Attributes attr = _mapProj.queryAttribute(feature.JC_Id);
        // The feature id keys the graphic in the layer as well as its attribute lookup.
        Graphic g = new Graphic(geometry, symbol, attr, feature.JC_Id);
        gl.addGraphic(feature.JC_Id, g);
	}

	/**
	 * 根据数据库布局图，建立连通图的节点位置
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	int addGraphNodes(int startKey) throws IllegalAccessException, IllegalArgumentException {
		// The grid size comes from JCPathGrid and the profile extent. Cell (x, y) is tested at map
		// point (x*grid, y*grid), measured from 0 rather than from JCLeft or JCTop, and it gets a
		// node only where the navigate layer contains that point. The return value, startKey plus
		// the key count, is the start key for the next floor, so each floor owns a disjoint key
		// range.
		_graphStartKey = startKey;
		Envelop extent = new Envelop(_profile.JCLeft, _profile.JCTop, _profile.JCRight, _profile.JCBottom);
		_graphGrid = _profile.JCPathGrid;
		// The +1 keeps the far edge: an extent 200 wide and 95 high with grid 10 gives 21 columns,
		// 10 rows and 210 keys.
		_graphGridWidth = (int)(extent.getWidth()/_graphGrid)+1;
		_graphGridHeight = (int)(extent.getHeight()/_graphGrid)+1;
		_graphKeyCount = _graphGridWidth*_graphGridHeight;
		_navigateLayer = _loadNavigateGL();
		
		// Row-major scan, so the key for each cell matches what getKey computes later.
		for(int y=0; y<_graphGridHeight; y++){
			for(int x=0; x<_graphGridWidth; x++){
				double px = x*_graphGrid;
				double py = y*_graphGrid;
				
				if(_navigateLayer.fastContainsCheck(px, py)){
					Point point = new Point(px, py);
					_iBuilding.addDigraphNode(getKey(x, y), point);
				}
			}
		}
		return _graphKeyCount + startKey;
	}

	/**
	 * 计算网格化网络拓扑的连通性
	 */
	void calcConnectivity(){
		// Requires addGraphNodes. Each existing node is joined in both directions to its right and
		// lower neighbours with weight equal to the grid size, which covers every horizontal and
		// vertical pair once; diagonal neighbours are not joined here. Missing neighbours and
		// cells past the edge (key -1) have no node and are skipped.
		double weightStraight = _graphGrid;
		double weightHypotenuse = weightStraight*Math.sqrt(2);
		
		for(int y=0; y<_graphGridHeight; y++){
			for(int x=0; x<_graphGridWidth; x++){
				int k = getKey(x, y);
				Point p = _iBuilding.getDigraphNode(k);
				if(null==p){//如果超出多边形覆盖范围，则不连接该点
					continue;
				}
				int k0 = getKey(x+1, y);
				Point p0 = _iBuilding.getDigraphNode(k0);
				if(null!=p0){
					_iBuilding.connectDigraphNode(k, k0, weightStraight);
					_iBuilding.connectDigraphNode(k0, k, weightStraight);
				}
				int k2 = getKey(x, y+1);
				Point p2 = _iBuilding.getDigraphNode(k2);
				if(null!=p2){
					_iBuilding.connectDigraphNode(k, k2, weightStraight);
					_iBuilding.connectDigraphNode(k2, k, weightStraight);
				}
			}
		}
		
		//共享点连通
		_calcStairwayConnectivity();
	}
	
	private void _initStairwayArray(){
		// Runs from the constructor. Escalators load after stairways, so an escalator whose num
		// equals a stairway's num replaces it.
		Cursor data = _mapProj.queryFeatureByLayer(LAYER_STAIRWAY);
        while (data.moveToNext()) {
            _loadStairway(data);
        }
        data.close();
                
        data = _mapProj.queryFeatureByLayer(LAYER_ESCALATOR);
        while (data.moveToNext()) {
            _loadStairway( data);
        }
        data.close();
	}
	
	private void _loadStairway(Cursor data){
        Feature feature = new Feature();
        // A row that fails to load is printed and skipped, so one bad feature does not stop floor
        // construction.
        try {
            feature.loadFromCursor(data);
            Attributes attr = _mapProj.queryAttribute(feature.JC_Id);
            Stairway stairway = new Stairway(feature, attr);
            _stairwayArray.put(stairway.num, stairway);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	private void _initStallList(){
        Cursor data = _mapProj.queryFeatureByLayer(LAYER_STALL);
        while (data.moveToNext()) {
            _loadStall(data);
        }
        data.close();
	}
	
	private void _loadStall(Cursor data){
        Feature feature = new Feature();
        try {
            feature.loadFromCursor(data);
            Attributes attr = _mapProj.queryAttribute(feature.JC_Id);
            // Both collections receive the same Stall object.
            Stall stall = new Stall(floorNum, feature, attr);
            _stallList.add(stall);
            _stallArray.put(feature.JC_Id, stall);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	private GraphicsLayer _loadNavigateGL() throws IllegalAccessException, IllegalArgumentException{
		// The navigate layer's polygons are the walkable area: addGraphNodes tests grid points
		// against them and the projection methods search them.
		Layers layer = _mapProj.queryLayerByName(LAYER_NAVIGATE);
		Symbol symbol = makeSymbol(layer);
		Fields fields = layer.getFields();
		Envelop extent = new Envelop(_profile.JCLeft, _profile.JCTop, _profile.JCRight, _profile.JCBottom);
		GraphicsLayer gl = new GraphicsLayer(symbol, fields, extent);
		_loadNavigateFeature(gl, layer);
		return gl; 
	}
	
	private void _loadNavigateFeature(GraphicsLayer gl, Layers layer) throws IllegalAccessException, IllegalArgumentException{
		Cursor data = _mapProj.queryFeatureByLayer(LAYER_NAVIGATE);
		try{
			while(data.moveToNext()){
				Feature feature = new Feature();
				feature.loadFromCursor(data);
				long id = feature.JC_Id;
				String geoType = layer.JCGeoType;
				String geoData = feature.JCGeoData;
				Geometry geometry = GeometryTool.String2Geo(geoType, geoData);
				// A symbol is built for each feature from the same layer, so all navigate graphics
				// share one style.
				Symbol symbol = makeSymbol(layer);
				Attributes attr = _mapProj.queryAttribute(feature.JC_Id);
				Graphic g = new Graphic(geometry, symbol, attr, id);
				// The long feature id is narrowed to int to key the graphic.
				gl.addGraphic((int)id, g);
			}
		}finally{
			data.close();
		}
		
	}
	
	private void _calcStairwayConnectivity(){
		int len = _stairwayArray.size();
		for (int i = 0; i < len; i++) {
			// SparseArray keeps its keys sorted, so stairways are passed to the building in
			// ascending num order.
			int key = _stairwayArray.keyAt(i);
			Stairway sw = _stairwayArray.get(key);
            _iBuilding.connectStairway(floorNum, sw);
        }
	}
	
    public static Symbol makeSymbol(Layers layer) {
        // Chooses the symbol kind from the layer's geo type and returns null for any other type.
        // The ARGB value is cast to int, which keeps its low 32 bits.
        Symbol ret = null;
        String geoType = layer.JCGeoType;
        String symbolStyle = layer.JCSymbolStyle;
        int size = layer.JCSize;
        int argb = (int) layer.JCARGB;
        if (Constants.GEO_TYPE_POINT.equals(geoType)) {
            ret = _makeMarkerSymbol(symbolStyle, size, argb);
        } else if (Constants.GEO_TYPE_POLYLINE.equals(geoType)) {
            ret = _makeLineSymbol(symbolStyle, size, argb);
        } else if (Constants.GEO_TYPE_POLYGON.equals(geoType)) {
            ret = _makeFillSymbol(symbolStyle, argb);
        }
        return ret;
    }
	
	private static SimpleMarkerSymbol _makeMarkerSymbol(String styleStr, int size, int argb){
		// An unrecognised style name ends at X, not at the CIRCLE the variable starts with.
		SimpleMarkerSymbol.STYLE style = SimpleMarkerSymbol.STYLE.CIRCLE;
		if(SimpleMarkerSymbol.STYLE.CIRCLE.toString().equals(styleStr)){
			style = SimpleMarkerSymbol.STYLE.CIRCLE;
		}else if(SimpleMarkerSymbol.STYLE.SQUARE.toString().equals(styleStr)){
    		style = SimpleMarkerSymbol.STYLE.SQUARE;
    	}else if(SimpleMarkerSymbol.STYLE.CROSS.toString().equals(styleStr)){
    		style = SimpleMarkerSymbol.STYLE.CROSS;
    	}else if(SimpleMarkerSymbol.STYLE.DIAMOND.toString().equals(styleStr)){
    		style = SimpleMarkerSymbol.STYLE.DIAMOND;
    	}else{
    		style = SimpleMarkerSymbol.STYLE.X;
    	}
		SimpleMarkerSymbol ret = new SimpleMarkerSymbol(argb, style);
		// Marker size is applied as a width after construction, while line symbols take the size
		// in their constructor.
		ret.setWidth(size);
		return ret;
	}
	
	private static SimpleLineSymbol _makeLineSymbol(String styleStr, int size, int argb){
		// Line and fill styles keep SOLID when the name matches none of the cases.
		SimpleLineSymbol.STYLE style = SimpleLineSymbol.STYLE.SOLID;
		if(SimpleLineSymbol.STYLE.SOLID.toString().equals(styleStr)){
			style = SimpleLineSymbol.STYLE.SOLID;
		}else if(SimpleLineSymbol.STYLE.DASH.toString().equals(styleStr)){
    		style = SimpleLineSymbol.STYLE.DASH;
    	}else if(SimpleLineSymbol.STYLE.DASHDOT.toString().equals(styleStr)){
    		style = SimpleLineSymbol.STYLE.DASHDOT;
    	}else if(SimpleLineSymbol.STYLE.DOT.toString().equals(styleStr)){
    		style = SimpleLineSymbol.STYLE.DOT;
    	}else if(SimpleLineSymbol.STYLE.NULL.toString().equals(styleStr)){
    		style = SimpleLineSymbol.STYLE.NULL;
    	}
		SimpleLineSymbol ret = new SimpleLineSymbol(argb, size, style);
		return ret;
	}
	
	private static SimpleFillSymbol _makeFillSymbol(String styleStr, int argb){
		SimpleFillSymbol.STYLE style = SimpleFillSymbol.STYLE.SOLID;
		if(SimpleFillSymbol.STYLE.SOLID.toString().equals(styleStr)){
			style = SimpleFillSymbol.STYLE.SOLID;
		}else if(SimpleFillSymbol.STYLE.HORIZONTAL.toString().equals(styleStr)){
    		style = SimpleFillSymbol.STYLE.HORIZONTAL;
    	}else if(SimpleFillSymbol.STYLE.VERTICAL.toString().equals(styleStr)){
    		style = SimpleFillSymbol.STYLE.VERTICAL;
    	}else if(SimpleFillSymbol.STYLE.CROSS.toString().equals(styleStr)){
    		style = SimpleFillSymbol.STYLE.CROSS;
    	}else if(SimpleFillSymbol.STYLE.NULL.toString().equals(styleStr)){
    		style = SimpleFillSymbol.STYLE.NULL;
    	}
		SimpleFillSymbol ret = new SimpleFillSymbol(argb, style);
		return ret;
	}
	
	public ProjectionRet locationProjection(double x, double y){
		return _projectionToNavigateArea(new Point(x, y), PROJECTION_LOC_RADIUS, PROJECTION_LOC_COUNT);
	}
	
	private ProjectionRet _projectionToNavigateArea(Point mapPoint, double radius, int count){
		// Returns null when no navigate graphic lies within the radius; otherwise the point is
		// projected onto the candidates.
		List<Graphic> cl = _navigateLayer.nearest(mapPoint, radius, count);
		if(cl.size()>0){
			return _projectionToPolygon(mapPoint, cl);
		}
		return null;
	}

	private ProjectionRet _projectionToPolygon(Point point, List<Graphic> cl){
		// If the point lies inside a candidate, it is returned unchanged with the first such
		// graphic in list order. Otherwise each consecutive pair of polygon vertices is treated as
		// an edge, and the closest point on it is kept by squared distance. The closing edge is
		// seen only if getPoints repeats the first vertex. Candidates must be Polygon geometries
		// because of the cast, and if no edge exists both result fields are null.
		Point pt = null;
		Graphic graphic = null;
		double miniDistance = Double.MAX_VALUE;
		for(Graphic g:cl){
			if(g.contains(point.getX(), point.getY())){
				return new ProjectionRet(point, g);
			}
			
			List<Point> pl = ((Polygon)g.getGeometry()).getPoints();
			Point previous = null;
			for(Point pp : pl){
				if(previous!=null){
					Point cp = _getNormalPoint(point, previous, pp);
					double dist = _distSq(point, cp);
					if(dist<miniDistance){
						miniDistance = dist;
						pt = cp;
						graphic = g;
					}
				}
				previous = pp;
			}
			
		}
		return new ProjectionRet(pt, graphic);
	}
	
	// closest point to p on segment ab
	private Point _getNormalPoint(Point p, Point a, Point b) {
		// r is where p projects along ab, as a fraction of its length, clamped to the ends.
		// Example: a (0,0), b (10,0) and p (4,3) give r = 40/100 = 0.4 and c = (4,0); p (-2,5)
		// gives r < 0 and c = a.
		Point ap = _vectorSub(p, a);
		Point ab = _vectorSub(b, a);
		double r = _vectorDotProduct(ap, ab) / _vectorNormSq(ab);
		Point c = a;
		if (r <= 0) {
			c = a;
		} else if (r >= 1) {
			c = b;
		} else {
			// _vectorMult scales ab in place; ab is a new point from _vectorSub and is not used
			// after this.
			_vectorMult(ab, r);
			c = _vectorAdd(a, ab);
		}
		return c;
	}
	
	private double _distSq(Point one, Point two){
		// Squared distance is enough to compare candidates and skips the square root.
		double dx = one.getX() - two.getX();
		double dy = one.getY() - two.getY();
		return dx * dx + dy * dy;
	}
	
	private Point _vectorSub(Point one, Point two){
		return new Point(one.getX() - two.getX(), one.getY() - two.getY());
	}
	
	// addition of vectors
	private Point _vectorAdd(Point one, Point two){
		return new Point(one.getX() + two.getX(), one.getY() + two.getY());
	}
	
	private Point _vectorMult(Point p, double factor){
		p.setX(p.getX()*factor);
		p.setY(p.getY()*factor);
		return p;
	}
	
	private double _vectorNormSq(Point p){
		return p.getX()*p.getX() + p.getY()*p.getY();
	}
	
	private double _vectorDotProduct(Point one, Point two){
		return one.getX()*two.getX() + one.getY()*two.getY();
	}
	
	/**
	 * Result of a projection: p is the snapped point (the input point itself when it lies inside a
	 * polygon) and g is the navigate graphic it belongs to.
	 */
	public class ProjectionRet{
		public Point p;
		public Graphic g;
		ProjectionRet(Point pt, Graphic g){
			this.p = pt;
			this.g = g;
		}
	}

}

package com.velverio.mapdemo.em.datawrap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.velverio.map.core.attribute.Attributes;
import com.velverio.map.core.attribute.Fields;
import com.velverio.map.geometry.Point;
import com.velverio.map.geometry.Polygon;
import com.velverio.map.geometry.graph.DirectedWeightedEdge;
import com.velverio.map.geometry.graph.SPathGrid;
import com.velverio.map.utils.GeometryTool;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.Constants;
import com.velverio.mapdemo.em.data.MapDataManager;
import com.velverio.mapdemo.em.datawrap.dbtables.DTAbstract;
import com.velverio.mapdemo.em.datawrap.dbtables.Feature;
import com.velverio.mapdemo.em.datawrap.dbtables.LayerClass;
import com.velverio.mapdemo.em.datawrap.dbtables.Layers;
import com.velverio.mapdemo.em.datawrap.dbtables.PathEdges;
import com.velverio.mapdemo.em.datawrap.dbtables.PathPoints;
import com.velverio.mapdemo.em.datawrap.dbtables.Profile;
import com.velverio.mapdemo.em.datawrap.fields.FieldsAbstract;
import com.velverio.mapdemo.em.datawrap.fields.FieldsBaseLayer;
import com.velverio.mapdemo.utils.AssetsDatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

import org.json.JSONException;

public class Project {
	/**
	 * Prefixed to a layer's name to name the table holding that layer's per-feature attribute
	 * rows, e.g. a layer named Roads uses Attr_Roads.
	 */
	public static final String ATTR_TABLE_PREFIX = "Attr_";
	/**
	 * Database file name inside the project folder; loading requires it to exist, while
	 * createProject requires it not to.
	 */
	private static final String DB_FILE = "map.jmk";
	public static final String IMG_FOLDER = "image";
	/**
	 * Sentinel id: a profile whose JC_Id equals it is inserted rather than updated by
	 * updateProfile.
	 */
	public static final int NEW_PROJECT_ID = -1;
	/**
	 * Primary key column matched by the id-based query, update and delete helpers.
	 */
	public static final String JC_PRIMARY_KEY = "JC_Id";
	public static final String COL_FEATURE_LAYER_NAME = "JCLayerName";
	public static final String COL_LAYER_CLASS_ID ="JCLayerClassId";
	public static final String DEFAULT_LAYER_CLASS = "default";
	public static final String COL_GUID = "JCGUID";
	/**
	 * Column in the Layers table that name lookups match; its value also names the layer's
	 * attribute table.
	 */
	public static final String COL_LAYER_NAME = "JCName";  
	private static final String ROUTE_FILE_EXT = "rpg";
	private File _projectFolder;
	private File _imageFolder;
	private SQLiteDatabase _dataBase;
	private String _url;
	private URL_TYPE _urlType;
	private Context _context;

	private static enum URL_TYPE {
		FILE, ASSETS
	}

	/**
	 * Resolves the url and opens the database at once, so an unknown scheme or a missing database
	 * file fails here with an exception.
	 */
	public Project(Context context, String url) {
		_context = context;
		_loadFromUrl(url);
	}

	private void _loadFromUrl(String url) {
		if (url.contains("file://")) {
			_urlType = URL_TYPE.FILE;
			_url = url.substring(7);
			_loadFromFile(new File(_url));
			return;
		}
		if (url.contains("assets://")) {
			_urlType = URL_TYPE.ASSETS;
			_url = url.substring(9);
			MapDataManager mdm = new MapDataManager(_context);
			_loadFromFile(mdm.getDeployProject(_url));
			return;
		}
		throw new RuntimeException("unkown url :" + url);
	}

	public File getProjectFolder() {
		return _projectFolder;
	}

	public File getImageFolder() {
		return _imageFolder;
	}

	public URL_TYPE getUrlType() {
		return _urlType;
	}

	/**
	 * Replaces the context that queryBaseLayer later hands to each BaseLayer it builds.
	 */
	public void attach(Context context) {
		_context = context;
	}

	private void _loadFromAssets(String url) {
		AssetsDatabaseManager.initManager(_context);
		AssetsDatabaseManager adm = AssetsDatabaseManager.getManager();
		_dataBase = adm.getDatabase(url);
		if (_dataBase == null) {
			throw new NoSuchElementException("Data base open failed");
		}
	}

	/**
	 * The exists check must come before opening, because CREATE_IF_NECESSARY would otherwise
	 * create an empty database with no tables instead of failing.
	 */
	private void _loadFromFile(File projectFolder) {
		_projectFolder = projectFolder;

		_imageFolder = new File(_projectFolder, IMG_FOLDER);
		if (_imageFolder.exists() == false) {
			_imageFolder.mkdir();
		}
		File dbFile = new File(_projectFolder, DB_FILE);
		if (dbFile.exists() == false) {
			throw new IllegalArgumentException("no database file");
		}
		_dataBase = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		if (_dataBase == null) {
			throw new NoSuchElementException("Data base open failed");
		}
	}

	/**
	 * Refuses to run if a database file is already present, then creates every table and seeds a
	 * root layer class named default with parent id 0.
	 */
	public void createProject(File projectFolder)
			throws IllegalAccessException, IllegalArgumentException {
		_projectFolder = projectFolder;
		_imageFolder = new File(_projectFolder, IMG_FOLDER);
		if (_imageFolder.exists() == false) {
			_imageFolder.mkdir();
		}
		File dbFile = new File(_projectFolder, DB_FILE);
		if (dbFile.exists()) {
			throw new IllegalArgumentException("Data base exists");
		}
		_dataBase = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		if (_dataBase == null) {
			throw new NoSuchElementException("Data base open failed");
		}
		// The Profile table is left empty here; updateProfile with a JC_Id of NEW_PROJECT_ID adds
		// its row.
		_dataBase.execSQL(DTAbstract.getCreateTableSQL(Profile.class));
		_dataBase.execSQL(DTAbstract.getCreateTableSQL(LayerClass.class));
		_dataBase.execSQL(DTAbstract.getCreateTableSQL(Layers.class));
		_dataBase.execSQL(DTAbstract.getCreateTableSQL(Feature.class));
		_dataBase.execSQL(DTAbstract.getCreateTableSQL(PathPoints.class));
		_dataBase.execSQL(DTAbstract.getCreateTableSQL(PathEdges.class));
		
		LayerClass defaultLayerClass = new LayerClass();
		defaultLayerClass.JCClassName = DEFAULT_LAYER_CLASS;
		defaultLayerClass.JCParentClassId = 0L;
		newLayerClass(defaultLayerClass);
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long newLayerClass(LayerClass layerClass)
			throws IllegalAccessException, IllegalArgumentException {
		return _insertDT(layerClass);
	}

	/**
	 * The where text is appended verbatim, so it must be a complete SQL condition such as
	 * JCLayerName='Roads'; null counts every row.
	 */
	public int queryRowsCount(Class<?> cl, String where) {
		String sql = "select COUNT(*) AS 'rowcount' FROM " + _getDTName(cl);
		if (where != null) {
			sql += " where " + where;
		}
		Cursor result = _dataBase.rawQuery(sql, null);
		result.moveToFirst();
		// Reads the aliased count column; if it is not found the count stays 0.
		int index = result.getColumnIndex("rowcount");
		int count = 0;
		if (index >= 0) {
			count = result.getInt(index);
		}
		result.close();
		return count;
	}

	/**
	 * Only the first row is read; an exception while building the Profile is printed and null is
	 * returned.
	 */
	public Profile queryProfile() {
		Cursor data = this._queryDT(Profile.class, null);
		data.moveToFirst();
		Profile profile = null;
		try {
			profile = new Profile(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return profile;
	}

	/**
	 * Chooses insert or update by id: NEW_PROJECT_ID (-1) marks a profile that has no row yet.
	 */
	public void updateProfile(Profile profile)
			throws IllegalAccessException, IllegalArgumentException {
		if (NEW_PROJECT_ID == profile.JC_Id) {
			this._insertDT(profile);
		} else {
			this._updateDT(profile);
		}
	}
	
	/**
	 * A fresh cursor sits before the first row, so moveToNext visits every row and an empty table
	 * gives an empty list.
	 */
	public List<LayerClass> queryLayerClasses() throws IllegalAccessException, IllegalArgumentException{
		Cursor data = this._queryDT(LayerClass.class, null);
		List<LayerClass> result = new ArrayList<LayerClass>();
		while (data.moveToNext()) {
			LayerClass layerClass = new LayerClass(data);
			result.add(layerClass);
		}
		data.close();
		return result;
	}
	
	/**
	 * Rebuilds the base layer by walking three tables: the Layers row named BASE_LAYER_NAME, then
	 * that layer's Feature row, then that feature's attribute row, whose image field names a file
	 * in the image folder. Any missing row or parse failure logs or prints and returns null.
	 */
	public BaseLayer queryBaseLayer() {
		BaseLayer ret = null;
		String baseLayerAttrTable = ATTR_TABLE_PREFIX + BaseLayer.BASE_LAYER_NAME;
		Cursor layerData = _queryDT(Layers.class, COL_LAYER_NAME, BaseLayer.BASE_LAYER_NAME);
		if (layerData.getCount() < 1) {
			layerData.close();
			LogManager.amLog("queryBase layer failded1");
			return ret;
		}
		layerData.moveToFirst();
		Layers layer = null;
		try {
			layer = new Layers(layerData);
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		} finally {
			layerData.close();
		}
		
		Cursor featureData = this._queryDT(Feature.class,
				COL_FEATURE_LAYER_NAME, layer.JCName);
		if (featureData.getCount() < 1) {
			featureData.close();
			LogManager.amLog("queryBase layer failded2");
			return ret;
		}
		// When several features belong to the base layer, only the last row of the cursor is used.
		featureData.moveToLast();

		Feature feature = null;
		try {
			feature = new Feature(featureData);
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		} finally {
			featureData.close();
		}
	
		Fields baseLayerFields = null;
		try {
			// The layer stores its field definitions as JSON text; parsing it gives the schema
			// used to read the attribute row.
			baseLayerFields = new Fields(layer.JCFields);
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}

		// Attribute tables are keyed by the JCFeatureId column, which holds the owning feature's
		// JC_Id.
		Cursor data = _dataBase.query(baseLayerAttrTable, null,
				FieldsAbstract.JCFeatureId + "=?", new String[] { String.valueOf(feature.JC_Id) },
				null, null, null);
		if (data.getCount() < 1) {
			data.close();
			LogManager.amLog("queryBase layer failded3");
			LogManager.amLog(baseLayerAttrTable + ", f_id:" + feature.JC_Id);
			return ret;
		}
		data.moveToLast();
		Attributes attr = new Attributes(baseLayerFields);
		try {
			attr.loadData(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		} finally {
			data.close();
		}
		File imageFile = null;
		try {
			// The image field holds only a file name, resolved against this project's image
			// folder.
			imageFile = new File(_imageFolder,
					attr.getValue(FieldsBaseLayer.JCImage.first).toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}

		// The BaseLayer receives the layer's row id, not the feature's id.
		ret = new BaseLayer(_context, imageFile, layer.JC_Id);
		return ret;
	}

	/**
	 * Ensures the base layer exists, then stores one rectangular feature covering the profile's
	 * extent, whose attribute is the base layer image's file name.
	 */
	public void setBaseLayer(BaseLayer baseLayer)
			throws IllegalAccessException, IllegalArgumentException, JSONException {

		FieldsBaseLayer baseFields = new FieldsBaseLayer();
		Cursor layerData = this._queryDT(Layers.class, COL_LAYER_NAME, BaseLayer.BASE_LAYER_NAME);
		// With no base layer row, one is created with the FieldsBaseLayer schema, which through
		// insertLayer also creates its attribute table, and the lookup is repeated so the stored
		// row is read back.
		while (layerData.getCount() < 1) {
			layerData.close();
			Layers layer = new Layers();
			layer.JCName = BaseLayer.BASE_LAYER_NAME;
			layer.JCGeoType = Constants.GEO_TYPE_POLYGON;
			layer.JCFields = baseFields.toString();
			this.insertLayer(layer);
			layerData = this._queryDT(Layers.class, COL_LAYER_NAME, BaseLayer.BASE_LAYER_NAME);
		}
		layerData.moveToFirst();
		Layers layer = new Layers(layerData);
		layerData.close();
		String baseLayerName = layer.JCName;

		// The profile's left, top, right and bottom bounds become both the polygon's corners and
		// the feature's bounding box.
		Profile profile = this.queryProfile();

		Polygon polygon = new Polygon();
		// Corners are added left-top, right-top, right-bottom, left-bottom, and addEnd is called
		// after the fourth.
		polygon.addPoint(profile.JCLeft, profile.JCTop);
		polygon.addPoint(profile.JCRight, profile.JCTop);
		polygon.addPoint(profile.JCRight, profile.JCBottom);
		polygon.addPoint(profile.JCLeft, profile.JCBottom);
		polygon.addEnd();
		Feature feature = new Feature();
		feature.JCLayerName = baseLayerName;
		feature.JCGeoData = GeometryTool.Geo2String(polygon);
		feature.JCLeft = profile.JCLeft;
		feature.JCTop = profile.JCTop;
		feature.JCRight = profile.JCRight;
		feature.JCBottom = profile.JCBottom;
		// Only the file name is stored, matching how queryBaseLayer resolves it against the image
		// folder.
		Attributes attr = new Attributes(baseFields);
		attr.addValue(
				FieldsBaseLayer.JCImage.first,
				baseLayer.getImageFile().getName());
		// insertFeature also assigns a fresh GUID and writes the attribute row into the base
		// layer's attribute table.
		this.insertFeature(feature, attr);
	}

	/**
	 * Copies the path point and edge tables into a standalone database file in the project folder
	 * and returns that file.
	 */
	public File exportRouteData() throws IllegalAccessException, IllegalArgumentException {
		final Profile profile = this.queryProfile();
		
		// Each number is written as 8 upper-case hex digits, e.g. masks 255 and 16 with id 1 give
		// 000000FF_00000010_00000001.rpg.
		String name = String.format(
				"%08X_%08X_%08X.%s", 
				profile.JCMapMask, 
				profile.JCObjMask, 
				profile.getId(),	//Profile NO 
				ROUTE_FILE_EXT);
		File dbFile = new File(_projectFolder, name);
		// An existing file of that name is deleted first so the export starts from an empty
		// database rather than adding to old rows.
		if (dbFile.exists()) {
			dbFile.delete();
		}
		SQLiteDatabase rpgDB = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), 
				null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		if (rpgDB == null) {
			throw new NoSuchElementException("Data base open failed");
		}
		rpgDB.execSQL(DTAbstract.getCreateTableSQL(PathPoints.class));
		rpgDB.execSQL(DTAbstract.getCreateTableSQL(PathEdges.class));
		
		// Each table is copied inside its own transaction so its many single-row inserts are
		// committed together.
		rpgDB.beginTransaction();
		Cursor pathPoints = this._queryDT(PathPoints.class, null);
		while (pathPoints.moveToNext()) {
			PathPoints pp = new PathPoints(pathPoints);
			// Rows are re-inserted into the export database under the same class-derived table
			// name.
			this._insertDTOther(rpgDB, pp);
		}
		pathPoints.close();
		rpgDB.setTransactionSuccessful();
		rpgDB.endTransaction();
		
		rpgDB.beginTransaction();
		Cursor pathEdges = this._queryDT(PathEdges.class, null);
		while (pathEdges.moveToNext()) {
			PathEdges pe = new PathEdges(pathEdges); 
			this._insertDTOther(rpgDB, pe);
		}
		pathEdges.close();
		rpgDB.setTransactionSuccessful();
		rpgDB.endTransaction();
	
		rpgDB.close();
		return dbFile;
	}
	
	
	/**
	 * Looks up the layer by name to find its attribute table, then inserts one row linking the
	 * attributes to featureId; the layer must already exist.
	 */
	private void _insertAttributes(long featureId, String layerName,
			Attributes attr) throws IllegalAccessException,
			IllegalArgumentException, JSONException {
		Cursor data = this._queryDT(Layers.class, COL_LAYER_NAME, layerName);
		data.moveToFirst();
		Layers layer = new Layers(data);
		data.close();
		String layerAttrTable = ATTR_TABLE_PREFIX + layer.JCName;
		ContentValues values = attr.getCV();
		values.put(FieldsAbstract.JCFeatureId, featureId);
		_dataBase.insert(layerAttrTable, null, values);
	}
	/**
	 * Same layer lookup as _insertAttributes, but updates the attribute rows whose JCFeatureId
	 * matches; if none matches, nothing is written.
	 */
	private void _updateAttributes(long featureId, String layerName,
			Attributes attr) throws JSONException,
			IllegalAccessException, IllegalArgumentException{
		Cursor data = _queryDT(Layers.class, COL_LAYER_NAME, layerName);
		data.moveToFirst();
		Layers layer = new Layers(data);
		data.close();
		String layerAttrTable = ATTR_TABLE_PREFIX + layer.JCName;
		ContentValues values = attr.getCV();
		values.put(FieldsAbstract.JCFeatureId, featureId);
		_dataBase.update(layerAttrTable, values,
				FieldsAbstract.JCFeatureId + "=?",
				new String[] { String.valueOf(featureId) });
	}
	/**
	 * Finds the attribute table by first reading the feature's layer name, so it must run before
	 * the Feature row is removed; a missing feature or layer row ends quietly.
	 */
	private void _deleteAttributes(long featureId) {
		Cursor featureData = _queryDT(Feature.class, featureId);
		if (featureData.getCount() < 1) {
			featureData.close();
			return;
		}
		featureData.moveToFirst();
		Feature feature = null;
		try {
			feature = new Feature(featureData);	
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			featureData.close();
		}
		
		Cursor layerData = _queryDT(Layers.class, COL_LAYER_NAME, feature.JCLayerName);
		if (layerData.getCount() < 1) {
			layerData.close();
			return;
		}
		layerData.moveToFirst();
		
		Layers layer = null;
		try {
			layer = new Layers(layerData);
		} catch (Exception e) {
			e.printStackTrace(); 
			return;
		} finally {
			layerData.close();
		}
		
		String layerAttrTable = ATTR_TABLE_PREFIX + layer.JCName;
		_dataBase.delete(
				layerAttrTable, 
				FieldsAbstract.JCFeatureId + "=?",
				new String[] { String.valueOf(featureId) });
	}

	/**
	 * Same feature, layer and attribute-table walk as queryBaseLayer but for any feature id, and
	 * the result also carries the layer's JCFormat. Returns null when the feature, layer or
	 * attribute row is missing or parsing fails.
	 */
	public Attributes queryAttribute(long featureId) {
		Attributes ret = null;
		Cursor featureData = _queryDT(Feature.class, featureId);
		if (featureData.getCount() < 1) {
			featureData.close();
			return ret;
		}
		featureData.moveToFirst();
		Feature feature = null;
		try {
			feature = new Feature(featureData);	
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		} finally {
			featureData.close();
		}
		
		Cursor layerData = _queryDT(Layers.class, COL_LAYER_NAME, feature.JCLayerName);
		if (layerData.getCount() < 1) {
			layerData.close();
			return ret;
		}
		layerData.moveToFirst();
		
		Layers layer = null;
		try {
			layer = new Layers(layerData);
		} catch (Exception e) {
			e.printStackTrace(); 
			return ret;
		} finally {
			layerData.close();
		}
		
		Fields baseLayerFields = null;
		try {
			baseLayerFields = new Fields(layer.JCFields);
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}

		String baseLayerAttrTable = ATTR_TABLE_PREFIX + layer.JCName;
				
		Cursor data = _dataBase.query(baseLayerAttrTable, null,
				FieldsAbstract.JCFeatureId + "=?", new String[] { String.valueOf(featureId) },
				null, null, null);
		if (data.getCount() < 1) {
			data.close();
			return ret;
		}
		data.moveToLast();
		ret = new Attributes(baseLayerFields, layer.JCFormat);
		try {
			ret.loadData(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		} finally {
			data.close();
		}
		return ret;
	}
	
	/**
	 * Expects the id to exist, since the first row is read without checking the count.
	 */
	public Layers queryLayer(long layerId) throws IllegalAccessException, IllegalArgumentException {
		Cursor data = this._queryDT(Layers.class, layerId);
		data.moveToFirst();
		Layers layer = new Layers(data);
		data.close();
		return layer;
	}
	public Layers queryLayerByName(String name) throws IllegalAccessException, IllegalArgumentException {
		Cursor data = this._queryDT(Layers.class, COL_LAYER_NAME, name);
		data.moveToFirst();
		Layers layer = new Layers(data);
		data.close();
		return layer;
	}
	
	/**
	 * Returns every layer whose class id column equals classId; the id is bound as a string
	 * argument by _queryDT.
	 */
	public List<Layers> queryLayersByClassId(long classId) throws IllegalAccessException, IllegalArgumentException {
		Cursor data = this._queryDT(Layers.class, COL_LAYER_CLASS_ID , classId);
		List<Layers> result = new ArrayList<Layers>();
		while (data.moveToNext()) {
			Layers layer = new Layers(data);
			result.add(layer);
		}
		data.close();
		return result;
	}
	
	/**
	 * Creates the attribute table, Attr_ plus the layer name, from the layer's JSON field list
	 * before inserting the Layers row, and returns the new row id.
	 */
	public long insertLayer(Layers layer) throws IllegalAccessException,
			IllegalArgumentException, JSONException {
		String attrTable = ATTR_TABLE_PREFIX + layer.JCName;
		FieldsAbstract fields = new FieldsAbstract(layer.JCFields);
		String sql = fields.getCreateAttrSQL(attrTable);
		_dataBase.execSQL(sql);
		return this._insertDT(layer);
	}

	public Cursor queryAllFeature() {
		return this._queryDT(Feature.class, null);
	}

	/**
	 * These cursor-returning queries pass the open cursor to the caller, who must close it.
	 */
	public Cursor queryFeatureById(long featureId) {
		return this._queryDT(Feature.class, featureId);
	}

	public Cursor queryFeatureByLayer(String layerName) {
		return this._queryDT(Feature.class, COL_FEATURE_LAYER_NAME, layerName);
	}
	
	public Cursor queryFeatureByGUID(String guid) {
		return this._queryDT(Feature.class, COL_GUID, guid);
	}
	
	/**
	 * Every inserted feature gets a new random UUID in its GUID column, replacing any value
	 * already set; the generated row id then keys its attribute row.
	 */
	public long insertFeature(Feature feature, Attributes attr)
			throws IllegalAccessException, IllegalArgumentException,
			JSONException {
		UUID guid = UUID.randomUUID();
		feature.JCGUID = guid.toString();
		long featureId = this._insertDT(feature);
		this._insertAttributes(featureId, feature.JCLayerName, attr);
		return featureId;
	}

	/**
	 * Updates the Feature row by its JC_Id and the attribute row whose JCFeatureId equals that
	 * same id.
	 */
	public void updateFeature(Feature feature, Attributes attr)
			throws IllegalAccessException, IllegalArgumentException,
			JSONException {
		this._updateDT(feature);
		this._updateAttributes(feature.JC_Id, feature.JCLayerName, attr);
	}

	/**
	 * Attributes go first because locating their table needs the Feature row's layer name.
	 */
	public void deleteFeature(long featureId) {
		this._deleteAttributes(featureId);
		this._deleteDT(Feature.class, featureId);
	}

	/**
	 * Adds every stored point to the graph under its key, calls addNodeEnd once all nodes are in,
	 * and only then connects the stored edges by their endpoint keys and weights.
	 */
	public void loadPathPoints(SPathGrid<Point> pathGridGraph)
			throws IllegalAccessException, IllegalArgumentException {
		Cursor pathPoints = this._queryDT(PathPoints.class, null);
		while (pathPoints.moveToNext()) {
			PathPoints pp = new PathPoints(pathPoints);
			Point point = new Point(pp.JCX, pp.JCY);
			// Keys are read back from the table and narrowed to int for the graph.
			pathGridGraph.addNode((int) pp.JCKey, point);
		}
		pathGridGraph.addNodeEnd();
		pathPoints.close();

		Cursor pathEdges = this._queryDT(PathEdges.class, null);
		while (pathEdges.moveToNext()) {
			PathEdges pe = new PathEdges(pathEdges);
			pathGridGraph.connect((int) pe.JCFrom, (int) pe.JCTo, pe.JCWeight);
		}
		pathEdges.close();
	}

	/**
	 * Both path tables are dropped and recreated empty before refilling, so rows no longer present
	 * in the graph disappear.
	 */
	public void savePathPoints(SPathGrid<Point> pathGridGraph)
			throws IllegalAccessException, IllegalArgumentException {
		_dataBase.execSQL("drop table " + _getDTName(PathPoints.class));
		_dataBase.execSQL("drop table " + _getDTName(PathEdges.class));
		_dataBase.execSQL(DTAbstract.getCreateTableSQL(PathPoints.class));
		_dataBase.execSQL(DTAbstract.getCreateTableSQL(PathEdges.class));

		SparseArray<Point> points = pathGridGraph.getPoints();
		Iterable<DirectedWeightedEdge> edges = pathGridGraph.edges();

		_dataBase.beginTransaction();
		int size = points.size();
		// The SparseArray position becomes JCIndex and its key JCKey, e.g. keys 5 and 9 are stored
		// as index 0 key 5 and index 1 key 9; loadPathPoints restores nodes by key only.
		for (int index = 0; index < size; ++index) {
			int key = points.keyAt(index);
			_insertPathPoint(index, key, points.get(key));
		}
		_dataBase.setTransactionSuccessful();
		_dataBase.endTransaction();

		_dataBase.beginTransaction();
		for (DirectedWeightedEdge edge : edges) {
			_insertPathEdge(edge);
		}
		_dataBase.setTransactionSuccessful();
		_dataBase.endTransaction();
	}

	private void _insertPathPoint(int index, int key, Point point)
			throws IllegalAccessException, IllegalArgumentException {
		PathPoints pp = new PathPoints();
		pp.JCIndex = index;
		pp.JCKey = key;
		pp.JCX = point.getX();
		pp.JCY = point.getY();
		_insertDT(pp);
	}

	private void _insertPathEdge(DirectedWeightedEdge edge)
			throws IllegalAccessException, IllegalArgumentException {
		PathEdges pe = new PathEdges();
		pe.JCFrom = edge.from();
		pe.JCTo = edge.to();
		pe.JCWeight = edge.weight();
		_insertDT(pe);
	}
	
	/**
	 * Like _insertDT but writes to the given database, which exportRouteData uses to fill the
	 * route file.
	 */
	private long _insertDTOther(SQLiteDatabase db, DTAbstract dt) 
			throws IllegalAccessException, IllegalArgumentException{
		ContentValues values = dt.getCVInsert();
		return db.insert(this._getDTName(dt), null, values);
	}

	/**
	 * Central insert: the row object supplies its insert values and its class supplies the table
	 * name; the result is the new row id or -1.
	 */
	private long _insertDT(DTAbstract dt) throws IllegalAccessException,
			IllegalArgumentException {
		ContentValues values = dt.getCVInsert();
		return _dataBase.insert(this._getDTName(dt), null, values);
	}

	private void _deleteDT(Class<?> cl, long id) {
		this._deleteDT(cl, JC_PRIMARY_KEY, id);
	}

	private void _deleteDT(Class<?> cl, String col, long id) {
		_dataBase.delete(
				this._getDTName(cl),
				col + "=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Updates the row whose JC_Id equals dt.JC_Id, using getCV rather than the insert values.
	 */
	private void _updateDT(DTAbstract dt) throws IllegalAccessException,
			IllegalArgumentException {
		ContentValues values = dt.getCV();
		_dataBase.update(this._getDTName(dt), values, JC_PRIMARY_KEY + "=?",
				new String[] { String.valueOf(dt.JC_Id) });
	}
	

/**
 * Gives every existing Feature row a fresh random GUID, one update per row.
 */
public void patch() {
	Cursor data = _dataBase.query("Feature", null, null, null, null, null, null);
	while(data.moveToNext()) {
		Feature feature = new Feature();
		try {
			feature.loadFromCursor(data);
		} catch (IllegalAccessException | IllegalArgumentException e) {
		}
		long id = feature.JC_Id;
		ContentValues values = new ContentValues();
		values.put(Project.COL_GUID, UUID.randomUUID().toString());
		_dataBase.update("Feature", values, Project.JC_PRIMARY_KEY + "=?",
				new String[] { String.valueOf(id) });
	}
	data.close();
}

	/**
	 * Looks up by primary key; a null key returns the whole table.
	 */
	private Cursor _queryDT(Class<?> cl, Object key) {
		return this._queryDT(cl, JC_PRIMARY_KEY, key);
	}

	/**
	 * The key is bound as a string argument, so a numeric id such as 42 is passed as "42".
	 */
	private Cursor _queryDT(Class<?> cl, String col, Object key) {
		Cursor data = null;
		if (key != null) {
			data = _dataBase.query(
					this._getDTName(cl),
					null,
					col + "=?",
					new String[] { key.toString() },
					null,
					null,
					null);
		} else {
			data = _dataBase.query(this._getDTName(cl), null, null, null, null,
					null, null);
		}
		return data;
	}

	private String _getDTName(DTAbstract dt) {
		return this._getDTName(dt.getClass());
	}

	/**
	 * Table names equal the class's simple name, e.g. the dbtables LayerClass class maps to a
	 * table called LayerClass.
	 */
	private String _getDTName(Class<?> cl) {
		String[] parts = cl.getName().split("\\.");
		return parts[parts.length - 1];
	}
	
	/**
	 * Closes the database and clears the handle and folder reference, so this Project cannot run
	 * queries afterwards.
	 */
	public void recycle() {
		_projectFolder = null;
		if (_dataBase != null) {
			_dataBase.close();
			_dataBase = null;
			SQLiteDatabase.releaseMemory();
		}
		System.gc();
	}
}

-- Tables of one floor database (assets/map/em_N/map.jmk), as the datawrap code reads them:
-- dbtables.* (one column per public field, plus JC_Id) and one Attr_<layer> table per layer
-- (JC_Id, JCFeatureId, JCModifyTime, then one column per key of Layers.JCFields).
--
-- Coordinates: map units = pixels of the floor's base image, origin top-left, y down;
-- metres = units * 0.0462 (JCScaleX/JCScaleY); routing grid step JCPathGrid = 50 units from (0,0).
--
-- Geometry text (Feature.JCGeoData, parsed by GeometryTool.String2Geo(Layers.JCGeoType, text)):
-- a flat comma list of numbers "x1,y1,x2,y2,...".
--   point:   "x,y"
--   polygon: the closed ring, the first point repeated at the end (a rectangle has 5 points).
-- Every polygon here is an axis-aligned rectangle, so a feature row gives only its type and
-- bounding box (JCLeft, JCTop, JCRight, JCBottom; a point has left = right and top = bottom), and
-- the temporary trigger at the end writes JCGeoData from it, and JCGUID as "<project>-<JC_Id>"
-- (so each em_N.sql inserts its Profile first). make.sh feeds common.sql + em_N.sql to sqlite3.
PRAGMA page_size = 1024;
CREATE TABLE Profile (JC_Id INTEGER PRIMARY KEY, JCVer INTEGER, JCObjMask LONG, JCMapMask LONG,
	JCMajor LONG, JCMinor LONG, JCCreateTime LONG, JCProjectName TEXT, JCDescription TEXT,
	JCAuthor TEXT, JCLongitude DOUBLE, JCLatitude DOUBLE, JCAltitude DOUBLE, JCBearing DOUBLE,
	JCPitch DOUBLE, JCRoll DOUBLE, JCLeft DOUBLE, JCTop DOUBLE, JCRight DOUBLE, JCBottom DOUBLE,
	JCFront DOUBLE, JCBack DOUBLE, JCOffsetX DOUBLE, JCOffsetY DOUBLE, JCScaleX DOUBLE,
	JCScaleY DOUBLE, JCPathGrid DOUBLE);
CREATE TABLE LayerClass (JC_Id INTEGER PRIMARY KEY, JCClassName TEXT, JCParentClassId LONG);
CREATE TABLE Layers (JC_Id INTEGER PRIMARY KEY, JCLayerClassId LONG, JCName TEXT,
	JCSymbolType TEXT, JCGeoType TEXT, JCARGB LONG, JCSize INTEGER, JCSymbolStyle TEXT,
	JCFormat TEXT, JCFields TEXT);
CREATE TABLE Feature (JC_Id INTEGER PRIMARY KEY, JCGUID TEXT, JCLayerName TEXT,
	JCFeatureType TEXT, JCAuthor TEXT, JCModifier TEXT, JCGeoData TEXT, JCGeoHash LONG,
	JCState INTEGER, JCCreateTime LONG, JCModifyTime LONG, JCLeft DOUBLE, JCTop DOUBLE,
	JCRight DOUBLE, JCBottom DOUBLE, JCFront DOUBLE, JCBack DOUBLE);
CREATE TABLE PathPoints (JC_Id INTEGER PRIMARY KEY, JCKey LONG, JCIndex LONG, JCX DOUBLE,
	JCY DOUBLE, JCZ DOUBLE);
CREATE TABLE PathEdges (JC_Id INTEGER PRIMARY KEY, JCFrom LONG, JCTo LONG, JCWeight DOUBLE);

INSERT INTO LayerClass VALUES (1, 'default', 0);

-- Layers: base is class 0; every other layer is class 1 ("stall" must be, _loadMap loads it
-- from class 1). The nine category layers are looked up by name on every floor, so all exist
-- on every floor even where a floor has no feature in them.
-- (JC_Id, JCLayerClassId, JCName, JCSymbolType, JCGeoType, JCARGB, JCSize, JCSymbolStyle, JCFormat, JCFields)
INSERT INTO Layers VALUES
	(1, 0, 'base', 'fill', 'polygon', 0xFFFFFFFF, 0, 'SOLID', '',
		'{"JCImage":"TEXT","JCScale":"DOUBLE","JCMax":"DOUBLE","JCMin":"DOUBLE"}'),
	(2, 1, 'navigate', 'fill', 'polygon', 0x3300A0FF, 0, 'SOLID', '', '{}'),
	(3, 1, 'stall', 'fill', 'polygon', 0xFF8FB8E0, 1, 'SOLID', '',
		'{"color":"INTEGER","name":"TEXT","des":"TEXT"}'),
	(4, 1, 'stairway', 'marker', 'point', 0xFF2E7D32, 24, 'CIRCLE', '',
		'{"type":"INTEGER","target":"TEXT","name":"TEXT"}'),
	(5, 1, 'escalator', 'marker', 'point', 0xFF2E7D32, 24, 'CIRCLE', '',
		'{"type":"INTEGER","target":"TEXT","name":"TEXT"}'),
	(6, 1, 'wc', 'marker', 'point', 0xFF1565C0, 24, 'CIRCLE', '', '{"name":"TEXT"}'),
	(7, 1, 'serv_desk', 'marker', 'point', 0xFFEF6C00, 24, 'CIRCLE', '', '{"name":"TEXT"}'),
	(8, 1, 'port', 'marker', 'point', 0xFFC62828, 24, 'CIRCLE', '', '{"name":"TEXT"}'),
	(9, 1, 'elevator', 'marker', 'point', 0xFF2E7D32, 24, 'CIRCLE', '', '{"name":"TEXT"}'),
	(10, 1, 'meeting_room', 'marker', 'point', 0xFF6A1B9A, 24, 'CIRCLE', '', '{"name":"TEXT"}'),
	(11, 1, 'negotiate_room', 'marker', 'point', 0xFF6A1B9A, 24, 'CIRCLE', '', '{"name":"TEXT"}'),
	(12, 1, 'vip_room', 'marker', 'point', 0xFF6A1B9A, 24, 'CIRCLE', '', '{"name":"TEXT"}');

CREATE TABLE Attr_base (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG,
	JCImage TEXT, JCScale DOUBLE, JCMax DOUBLE, JCMin DOUBLE);
CREATE TABLE Attr_navigate (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG);
CREATE TABLE Attr_stall (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG,
	color INTEGER, name TEXT, des TEXT);
CREATE TABLE Attr_stairway (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG,
	type INTEGER, target TEXT, name TEXT);
CREATE TABLE Attr_escalator (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG,
	type INTEGER, target TEXT, name TEXT);
CREATE TABLE Attr_wc (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG, name TEXT);
CREATE TABLE Attr_serv_desk (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG, name TEXT);
CREATE TABLE Attr_port (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG, name TEXT);
CREATE TABLE Attr_elevator (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG, name TEXT);
CREATE TABLE Attr_meeting_room (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG, name TEXT);
CREATE TABLE Attr_negotiate_room (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG, name TEXT);
CREATE TABLE Attr_vip_room (JC_Id INTEGER PRIMARY KEY, JCFeatureId LONG, JCModifyTime LONG, name TEXT);

CREATE TEMP TRIGGER feature_geo AFTER INSERT ON Feature BEGIN
	UPDATE Feature SET
		JCGUID = (SELECT JCProjectName FROM Profile) || '-' || NEW.JC_Id,
		JCGeoData = CASE NEW.JCFeatureType
			WHEN 'point' THEN NEW.JCLeft || ',' || NEW.JCTop
			ELSE NEW.JCLeft || ',' || NEW.JCTop || ',' || NEW.JCRight || ',' || NEW.JCTop || ','
				|| NEW.JCRight || ',' || NEW.JCBottom || ',' || NEW.JCLeft || ',' || NEW.JCBottom || ','
				|| NEW.JCLeft || ',' || NEW.JCTop END
	WHERE JC_Id = NEW.JC_Id;
END;

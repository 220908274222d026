-- Floor 3 (em_3): object id (JCMajor << 16) | JCMinor = 4294963200.
-- Extent 0,0 - 2400,3200 = the base image's size; corridors (navigate) 240 wide on a grid of
-- three rows and three columns; start location (2000, 2800) lies in the bottom-right crossing.
INSERT INTO Profile (JC_Id, JCVer, JCObjMask, JCMapMask, JCMajor, JCMinor, JCCreateTime,
	JCProjectName, JCDescription, JCAuthor, JCLongitude, JCLatitude, JCAltitude, JCBearing, JCPitch,
	JCRoll, JCLeft, JCTop, JCRight, JCBottom, JCFront, JCBack, JCOffsetX, JCOffsetY, JCScaleX,
	JCScaleY, JCPathGrid)
	VALUES (1, 1, 0, 0, 65535, 61440, 0, 'em_3', '3F', '', 104.0668, 30.5728, 0, 0, 0,
	0, 0, 0, 2400, 3200, 0, 0, 0, 0, 0.0462, 0.0462, 50);

INSERT INTO Feature (JC_Id, JCLayerName, JCFeatureType, JCLeft, JCTop, JCRight, JCBottom) VALUES
	(1, 'base', 'polygon', 0, 0, 2400, 3200),
	(10, 'navigate', 'polygon', 180, 180, 2220, 420),
	(11, 'navigate', 'polygon', 180, 1380, 2220, 1620),
	(12, 'navigate', 'polygon', 180, 2680, 2220, 2920),
	(13, 'navigate', 'polygon', 180, 180, 420, 2920),
	(14, 'navigate', 'polygon', 1080, 180, 1320, 2920),
	(15, 'navigate', 'polygon', 1980, 180, 2220, 2920),
	(20, 'stall', 'polygon', 470, 470, 1030, 880),
	(21, 'stall', 'polygon', 470, 920, 1030, 1330),
	(22, 'stall', 'polygon', 1370, 470, 1930, 880),
	(23, 'stall', 'polygon', 1370, 920, 1930, 1330),
	(30, 'stairway', 'point', 300, 2800, 300, 2800),
	(31, 'escalator', 'point', 2100, 300, 2100, 300),
	(40, 'wc', 'point', 300, 300, 300, 300),
	(41, 'elevator', 'point', 1200, 300, 1200, 300),
	(42, 'negotiate_room', 'point', 1650, 2150, 1650, 2150);

INSERT INTO Attr_base (JCFeatureId, JCImage, JCScale, JCMax, JCMin) VALUES (1, '96be06184404a8fb654ec3fe307aa3d6', 1, 4, 0.25);
INSERT INTO Attr_navigate (JCFeatureId) VALUES (10), (11), (12), (13), (14), (15);
INSERT INTO Attr_stall (JCFeatureId, color, name, des) VALUES
	(20, 0xF4A6A6, 'C301 服装', '服装与鞋帽'),
	(21, 0xD4B5E6, 'C302 珠宝', '珠宝与首饰'),
	(22, 0xA8D5BA, 'C303 家居', '家具与家纺'),
	(23, 0x9AC1E5, 'C304 文具', '文具与礼品');
-- type = stairway number (the same number on every floor it links); target = "floor-metres" links, ';'-separated.
INSERT INTO Attr_stairway (JCFeatureId, type, target, name) VALUES (30, 1, '2-5;4-5', '楼梯');
INSERT INTO Attr_escalator (JCFeatureId, type, target, name) VALUES (31, 2, '2-5;4-5', '扶梯');
INSERT INTO Attr_wc (JCFeatureId, name) VALUES (40, '卫生间');
INSERT INTO Attr_elevator (JCFeatureId, name) VALUES (41, '直升梯');
INSERT INTO Attr_negotiate_room (JCFeatureId, name) VALUES (42, '洽谈室');

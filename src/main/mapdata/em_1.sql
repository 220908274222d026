-- Floor 1 (em_1): object id (JCMajor << 16) | JCMinor = 4294959104.
-- Extent 0,0 - 2400,3200 = the base image's size; corridors (navigate) 240 wide on a grid of
-- three rows and three columns; start location (2000, 2800) lies in the bottom-right crossing.
INSERT INTO Profile (JC_Id, JCVer, JCObjMask, JCMapMask, JCMajor, JCMinor, JCCreateTime,
	JCProjectName, JCDescription, JCAuthor, JCLongitude, JCLatitude, JCAltitude, JCBearing, JCPitch,
	JCRoll, JCLeft, JCTop, JCRight, JCBottom, JCFront, JCBack, JCOffsetX, JCOffsetY, JCScaleX,
	JCScaleY, JCPathGrid)
	VALUES (1, 1, 0, 0, 65535, 57344, 0, 'em_1', '1F', '', 104.0668, 30.5728, 0, 0, 0,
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
	(24, 'stall', 'polygon', 470, 1670, 1030, 2130),
	(25, 'stall', 'polygon', 470, 2170, 1030, 2630),
	(30, 'stairway', 'point', 300, 2800, 300, 2800),
	(31, 'escalator', 'point', 2100, 300, 2100, 300),
	(40, 'wc', 'point', 300, 300, 300, 300),
	(41, 'elevator', 'point', 1200, 300, 1200, 300),
	(42, 'serv_desk', 'point', 1200, 2800, 1200, 2800),
	(43, 'port', 'point', 1200, 3000, 1200, 3000),
	(44, 'meeting_room', 'point', 1650, 1900, 1650, 1900),
	(45, 'negotiate_room', 'point', 1650, 2150, 1650, 2150),
	(46, 'vip_room', 'point', 1650, 2400, 1650, 2400);

INSERT INTO Attr_base (JCFeatureId, JCImage, JCScale, JCMax, JCMin) VALUES (1, 'a9ea816accd48c77d53866ead23df7a3', 1, 4, 0.25);
INSERT INTO Attr_navigate (JCFeatureId) VALUES (10), (11), (12), (13), (14), (15);
INSERT INTO Attr_stall (JCFeatureId, color, name, des) VALUES
	(20, 0xE8A87C, 'A101 茶叶', '茶叶与茶具'),
	(21, 0xF6D186, 'A102 丝绸', '丝绸与刺绣'),
	(22, 0xA8D5BA, 'A103 瓷器', '瓷器与陶艺'),
	(23, 0x9AC1E5, 'A104 书画', '书法与国画'),
	(24, 0xD4B5E6, 'A105 竹编', '竹编与木雕'),
	(25, 0xF4A6A6, 'A106 药材', '中药材与养生');
-- type = stairway number (the same number on every floor it links); target = "floor-metres" links, ';'-separated.
INSERT INTO Attr_stairway (JCFeatureId, type, target, name) VALUES (30, 1, '2-5', '楼梯');
INSERT INTO Attr_escalator (JCFeatureId, type, target, name) VALUES (31, 2, '2-5', '扶梯');
INSERT INTO Attr_wc (JCFeatureId, name) VALUES (40, '卫生间');
INSERT INTO Attr_elevator (JCFeatureId, name) VALUES (41, '直升梯');
INSERT INTO Attr_serv_desk (JCFeatureId, name) VALUES (42, '服务台');
INSERT INTO Attr_port (JCFeatureId, name) VALUES (43, '出入口');
INSERT INTO Attr_meeting_room (JCFeatureId, name) VALUES (44, '会议室');
INSERT INTO Attr_negotiate_room (JCFeatureId, name) VALUES (45, '洽谈室');
INSERT INTO Attr_vip_room (JCFeatureId, name) VALUES (46, '贵宾室');

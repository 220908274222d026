package com.velverio.map.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class DomToolTest {

	@Test
	public void defaultsForMissingOrBadElementsAndDirectChildrenOnly() throws Exception {
		String xml = "<layer><attribute><item><name>inner</name><size>7</size></item></attribute>"
				+ "<name> outer </name><argb>#FF3366CC</argb><port>x</port><lat>1.5</lat></layer>";
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		assertEquals("outer", DomTool.getFirstElementValue(root, "name"));
		assertEquals(-1, DomTool.getFirstElementInt(root, "size", -1));
		assertEquals(6667, DomTool.getFirstElementInt(root, "port", 6667));
		assertEquals(1.5, DomTool.getFirstElementDouble(root, "lat", 0), 0);
		assertEquals(2.0, DomTool.getFirstElementDouble(root, "lon", 2), 0);
		assertEquals(0xFF3366CCL, DomTool.getFirstElementHex(root, "argb", 0));
		assertEquals(5L, DomTool.getFirstElementHex(root, "none", 5));
		assertNull(DomTool.getFirstElementValue(root, "none"));
		assertNull(DomTool.getFirstElement(root, "item"));
		assertEquals(0, DomTool.getNodeList(null, "item").getLength());
		Element item = (Element) DomTool.getNodeList(DomTool.getFirstElement(root, "attribute"), "item").item(0);
		assertEquals(7, DomTool.getFirstElementInt(item, "size", -1));
	}
}

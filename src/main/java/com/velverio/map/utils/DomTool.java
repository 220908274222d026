/*
 * Reads values out of a DOM config. getNodeList collects the direct children with a given tag, and
 * the getFirstElement family narrows that to the first match, then its trimmed text, then a parsed
 * int, double or hex long. Any missing element or bad text falls back to the caller's default.
 */
package com.velverio.map.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads XML config elements. Only direct children of the parent are looked at; a missing element
 * or unparsable text gives the default (or null).
 */
public class DomTool {

	/** Direct child elements named tag; empty for a null parent. */
	public static NodeList getNodeList(Element parent, String tag) {
		final List<Node> found = new ArrayList<Node>();
		if (parent != null) {
			// Walks siblings instead of using getElementsByTagName, which would also match nested
			// descendants.
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName()))
					found.add(n);
			}
		}
		return new NodeList() {
			@Override
			public Node item(int index) {
				// Out-of-range indexes give null, as the DOM NodeList contract does, so item(0) on
				// an empty list is null.
				return index >= 0 && index < found.size() ? found.get(index) : null;
			}

			@Override
			public int getLength() {
				return found.size();
			}
		};
	}

	/** First direct child named tag, or null. */
	public static Element getFirstElement(Element parent, String tag) {
		return (Element) getNodeList(parent, tag).item(0);
	}

	/** Trimmed text of the first direct child named tag, or null. */
	public static String getFirstElementValue(Element parent, String tag) {
		Element e = getFirstElement(parent, tag);
		return e == null ? null : e.getTextContent().trim();
	}

	public static int getFirstElementInt(Element parent, String tag, int def) {
		try {
			// A missing element passes null, which Integer.parseInt rejects with
			// NumberFormatException, so it also yields def.
			return Integer.parseInt(getFirstElementValue(parent, tag));
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static double getFirstElementDouble(Element parent, String tag, double def) {
		try {
			// Double.parseDouble(null) throws NullPointerException instead, which the
			// RuntimeException catch also turns into def.
			return Double.parseDouble(getFirstElementValue(parent, tag));
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** Hex text such as FF3366CC, 0xFF3366CC or #FF3366CC. */
	public static long getFirstElementHex(Element parent, String tag, long def) {
		String v = getFirstElementValue(parent, tag);
		if (v == null)
			return def;
		// Only one prefix is stripped; "FF3366CC" parses to 4281558732, which needs a long.
		if (v.startsWith("#"))
			v = v.substring(1);
		else if (v.startsWith("0x") || v.startsWith("0X"))
			v = v.substring(2);
		try {
			return Long.parseLong(v, 16);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}

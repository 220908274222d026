/*
 * An insertion-ordered map of form fields, so the fields are sent in the order they were put.
 */
package com.velverio.map.ajax.base;

import java.util.LinkedHashMap;

/**
 * Plain form fields sent with an upload, name to value.
 */
public class AjaxParameters extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;
}

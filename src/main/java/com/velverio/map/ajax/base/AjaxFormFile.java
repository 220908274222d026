/*
 * Holds one stream with its form field name and file name; HttpManager reads these package-private
 * fields and closes the stream once it is sent.
 */
package com.velverio.map.ajax.base;

import java.io.InputStream;

/**
 * One file part of a multipart upload.
 */
public class AjaxFormFile {

	final InputStream in;
	final String fieldName;
	final String fileName;

	/** fileName may be null: the field name is used. */
	public AjaxFormFile(InputStream in, String fieldName, String fileName) {
		this.in = in;
		this.fieldName = fieldName;
		this.fileName = fileName != null ? fileName : fieldName;
	}
}

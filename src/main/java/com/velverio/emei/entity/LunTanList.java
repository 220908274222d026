/*
 * Holds a list of BaseList items as its data payload, alongside whatever BaseEntity carries.
 */
package com.velverio.emei.entity;

import java.util.List;

public class LunTanList extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private List<BaseList> data;

	public List<BaseList> getData() {
		return data;
	}

	public void setData(List<BaseList> data) {
		this.data = data;
	}

}

/*
 * Holds one BaseList as its data payload, on top of BaseEntity's fields.
 */
package com.velverio.emei.entity;

public class LunTanDetailList extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private BaseList data;

	public BaseList getData() {
		return data;
	}

	public void setData(BaseList data) {
		this.data = data;
	}

}

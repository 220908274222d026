/*
 * Holds one prize owned by the user, and parse turns a JSON array of such prizes into a list of
 * these beans.
 */
package com.velverio.emei.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPrizeBean {

	
	private String _id;
	private String prizeId;
	private String prizeTypeId;
	private String name;
	private String icon;
	private String validFrom;
	/**
	 * Read with optInt, so a missing or non-numeric value becomes 0.
	 */
	private int exchangeCost;
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getPrizeId() {
		return prizeId;
	}
	public void setPrizeId(String prizeId) {
		this.prizeId = prizeId;
	}
	public String getPrizeTypeId() {
		return prizeTypeId;
	}
	public void setPrizeTypeId(String prizeTypeId) {
		this.prizeTypeId = prizeTypeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getValidFrom() {
		return validFrom;
	}
	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}
	public int getExchangeCost() {
		return exchangeCost;
	}
	public void setExchangeCost(int exchangeCost) {
		this.exchangeCost = exchangeCost;
	}
	
	/**
	 * Expects the text of a JSON array of objects and never returns null. Text that is not an
	 * array yields an empty list, and absent keys get optString and optInt defaults instead of
	 * failing.
	 */
	public static List<MyPrizeBean> parse(String result){
		
		List<MyPrizeBean> list = new ArrayList<MyPrizeBean>();
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MyPrizeBean prizeBean = new MyPrizeBean();
				prizeBean.set_id(jsonObject.optString("_id"));
				prizeBean.setPrizeId(jsonObject.optString("prizeId"));
				prizeBean.setPrizeTypeId(jsonObject.optString("prizeTypeId"));
				prizeBean.setName(jsonObject.optString("name"));
				prizeBean.setIcon(jsonObject.optString("icon"));
				prizeBean.setValidFrom(jsonObject.optString("validFrom"));
				prizeBean.setExchangeCost(jsonObject.optInt("exchangeCost"));
				list.add(prizeBean);
			}

		} catch (JSONException e) {
			// getJSONObject throws on an element that is not an object, so parsing stops there and
			// the list keeps what came before it: with [a, b, 5, c], only a and b are returned.
			e.printStackTrace();
		}
		
		return list;
	}
	
}

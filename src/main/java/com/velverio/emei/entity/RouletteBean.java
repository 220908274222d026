/*
 * Holds a roulette game's name, description and cost, plus up to three prize classes, each
 * flattened into a type id, a type name and an amount. parse fills it from one JSON object in
 * which firstClass, secondClass and thirdClass are nested objects.
 */
package com.velverio.emei.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class RouletteBean {

	private String _id;
	private String name;
	private String description;
	/**
	 * Read with optInt, so it is 0 when absent.
	 */
	private int cost;
	/**
	 * This field and the next two come from firstClass.prizeTypeId, prizeTypeName and prizeAmount;
	 * the second and third groups mirror them.
	 */
	private String firstPrizeTypeId;
	private String firstPrizeTypeName;
	private int firstPrizeAmount;
	private String secondPrizeTypeId;
	private String secondPrizeTypeName;
	private int secondPrizeAmount;
	private String thirdPrizeTypeId;
	private String thirdPrizeTypeName;
	private int thirdPrizeAmount;
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getCost() {
		return cost;
	}
	public void setCost(int cost) {
		this.cost = cost;
	}
	public String getFirstPrizeTypeId() {
		return firstPrizeTypeId;
	}
	public void setFirstPrizeTypeId(String firstPrizeTypeId) {
		this.firstPrizeTypeId = firstPrizeTypeId;
	}
	
	public String getFirstPrizeTypeName() {
		return firstPrizeTypeName;
	}
	public void setFirstPrizeTypeName(String firstPrizeTypeName) {
		this.firstPrizeTypeName = firstPrizeTypeName;
	}
	public int getFirstPrizeAmount() {
		return firstPrizeAmount;
	}
	public void setFirstPrizeAmount(int firstPrizeAmount) {
		this.firstPrizeAmount = firstPrizeAmount;
	}
	public String getSecondPrizeTypeId() {
		return secondPrizeTypeId;
	}
	public void setSecondPrizeTypeId(String secondPrizeTypeId) {
		this.secondPrizeTypeId = secondPrizeTypeId;
	}
	
	public String getSecondPrizeTypeName() {
		return secondPrizeTypeName;
	}
	public void setSecondPrizeTypeName(String secondPrizeTypeName) {
		this.secondPrizeTypeName = secondPrizeTypeName;
	}
	public int getSecondPrizeAmount() {
		return secondPrizeAmount;
	}
	public void setSecondPrizeAmount(int secondPrizeAmount) {
		this.secondPrizeAmount = secondPrizeAmount;
	}
	public String getThirdPrizeTypeId() {
		return thirdPrizeTypeId;
	}
	public void setThirdPrizeTypeId(String thirdPrizeTypeId) {
		this.thirdPrizeTypeId = thirdPrizeTypeId;
	}
	
	public String getThirdPrizeTypeName() {
		return thirdPrizeTypeName;
	}
	public void setThirdPrizeTypeName(String thirdPrizeTypeName) {
		this.thirdPrizeTypeName = thirdPrizeTypeName;
	}
	public int getThirdPrizeAmount() {
		return thirdPrizeAmount;
	}
	public void setThirdPrizeAmount(int thirdPrizeAmount) {
		this.thirdPrizeAmount = thirdPrizeAmount;
	}
	
	/**
	 * Always returns a bean, never null. Only the JSONObject constructor can throw here, because
	 * the opt calls return defaults instead. Text that is not an object therefore leaves every
	 * String field null and every int 0, which looks like a game with nothing set.
	 */
	public static RouletteBean parse(String result){
		
		RouletteBean rouletteBean = new RouletteBean();
		try {
			JSONObject jsonObject = new JSONObject(result);
			rouletteBean.set_id(jsonObject.optString("_id"));
			rouletteBean.setName(jsonObject.optString("name"));
			rouletteBean.setDescription(jsonObject.optString("description"));
			rouletteBean.setCost(jsonObject.optInt("cost"));
			
			// optJSONObject yields null both when the key is missing and when its value is not an
			// object; either case goes through the empty object below.
			JSONObject firstClass = jsonObject.optJSONObject("firstClass");
			// a class the game lacks reads as one with no prize
			if (firstClass == null) {
				firstClass = new JSONObject();
			}
			rouletteBean.setFirstPrizeTypeId(firstClass.optString("prizeTypeId"));
			rouletteBean.setFirstPrizeTypeName(firstClass.optString("prizeTypeName"));
			// Example: firstClass {prizeTypeId: "p1", prizeAmount: 5} with no prizeTypeName sets
			// the id to p1 and the amount to 5, and leaves the name at optString's default.
			rouletteBean.setFirstPrizeAmount(firstClass.optInt("prizeAmount"));
			
			// Same handling as firstClass, so a game with only two classes gets default
			// third-class fields rather than an exception.
			JSONObject secondClass = jsonObject.optJSONObject("secondClass");
			if (secondClass == null) {
				secondClass = new JSONObject();
			}
			rouletteBean.setSecondPrizeTypeId(secondClass.optString("prizeTypeId"));
			rouletteBean.setSecondPrizeTypeName(secondClass.optString("prizeTypeName"));
			rouletteBean.setSecondPrizeAmount(secondClass.optInt("prizeAmount"));
			
			JSONObject thirdClass = jsonObject.optJSONObject("thirdClass");
			if (thirdClass == null) {
				thirdClass = new JSONObject();
			}
			rouletteBean.setThirdPrizeTypeId(thirdClass.optString("prizeTypeId"));
			rouletteBean.setThirdPrizeTypeName(thirdClass.optString("prizeTypeName"));
			rouletteBean.setThirdPrizeAmount(thirdClass.optInt("prizeAmount"));
			
		} catch (JSONException e) {
			// The exception is only logged; the bean created above is still returned, with nothing
			// set.
			e.printStackTrace();
		}
		
		return rouletteBean;
	}
}

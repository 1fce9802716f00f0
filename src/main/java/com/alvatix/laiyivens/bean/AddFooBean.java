package com.alvatix.laiyivens.bean;

/**
 * A food chosen for a meal on the add-food screen: the catalogue entry's values (see FoodBean)
 * plus totalNum, the kcal of the chosen amount as text such as "78.00".
 */
public class AddFooBean {

	private String foodid;

	private String foodname;

	private String iscommon;

	private String iscommonname;

	private String unit;

	private String unittype;

	private String unittypename;

	private String foodtype;

	private String foodtypename;

	private String calories;

	private String totalNum;

	public void setFoodid(String foodid) {
		this.foodid = foodid;
	}

	public String getFoodid() {
		return foodid;
	}

	public void setFoodname(String foodname) {
		this.foodname = foodname;
	}

	public void setIscommon(String iscommon) {
		this.iscommon = iscommon;
	}

	public void setIscommonname(String iscommonname) {
		this.iscommonname = iscommonname;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setUnittype(String unittype) {
		this.unittype = unittype;
	}

	public void setUnittypename(String unittypename) {
		this.unittypename = unittypename;
	}

	public void setFoodtype(String foodtype) {
		this.foodtype = foodtype;
	}

	public void setFoodtypename(String foodtypename) {
		this.foodtypename = foodtypename;
	}

	public void setCalories(String calories) {
		this.calories = calories;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getTotalNum() {
		return totalNum;
	}
}

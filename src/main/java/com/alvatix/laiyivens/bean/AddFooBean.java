/*
 * Carries one food chosen for a meal: the inherited catalogue values plus the kcal total of the
 * picked amount, kept as text.
 */
package com.alvatix.laiyivens.bean;

/**
 * A food chosen for a meal on the add-food screen: the catalogue entry's values (FoodBean) plus
 * totalNum, the kcal of the chosen amount as text such as "78.00".
 */
public class AddFooBean extends FoodBean {

	private String totalNum;

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getTotalNum() {
		return totalNum;
	}
}

/*
 * Describes one food: its id and name, a frequent-use flag with its label, a unit, a unit type
 * with its label, a category id with its name, calories and a sort value. Unlike the meal item
 * types, every field is private and each setter comes before its getter. Flags and numbers are
 * still stored as Strings.
 */
package com.alvatix.laiyivens.bean;

public class FoodBean {


    /**
     * "foodid":"1",//食物id
     * "foodname":"红薯",//食物名称
     * "iscommon":"1",//是否经常食用的
     * "iscommonname":"经常吃的",//是否经常食用的
     * "unit":"个",//单位
     * "unittype":"1",//类型
     * "unittypename":"个",//类型名称
     * "foodtype":"1",//食物类型id
     * "foodtypename":"水果及制品",//食物类型名称
     * "calories":"162.5",//食物热量
     * "ord":"0"//排序
     */
    private String foodid;

    private String foodname;

    /**
     * The flag is text such as "1", and iscommonname holds its label. The two are set
     * independently, so nothing keeps them consistent.
     */
    private String iscommon;

    private String iscommonname;

    private String unit;

    /**
     * unittype holds a code and unittypename its label, kept apart from unit. Each one is set on
     * its own.
     */
    private String unittype;

    private String unittypename;

    /**
     * Sample values here match the foodtypeid and foodtypename samples in FoodTypeBean.
     */
    private String foodtype;

    private String foodtypename;

    private String calories;

    /**
     * A sort key stored as text. Compared as Strings, "10" comes before "2", so parse it first to
     * get numeric order.
     */
    private String ord;

    public void setFoodid(String foodid) {
        this.foodid = foodid;
    }

    public String getFoodid() {
        return foodid;
    }

    public void setFoodname(String foodname) {
        this.foodname = foodname;
    }

    public String getFoodname() {
        return foodname;
    }

    public void setIscommon(String iscommon) {
        this.iscommon = iscommon;
    }

    public String getIscommon() {
        return iscommon;
    }

    public void setIscommonname(String iscommonname) {
        this.iscommonname = iscommonname;
    }

    public String getIscommonname() {
        return iscommonname;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnittype(String unittype) {
        this.unittype = unittype;
    }

    public String getUnittype() {
        return unittype;
    }

    public void setUnittypename(String unittypename) {
        this.unittypename = unittypename;
    }

    public String getUnittypename() {
        return unittypename;
    }

    public void setFoodtype(String foodtype) {
        this.foodtype = foodtype;
    }

    public String getFoodtype() {
        return foodtype;
    }

    public void setFoodtypename(String foodtypename) {
        this.foodtypename = foodtypename;
    }

    public String getFoodtypename() {
        return foodtypename;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getCalories() {
        return calories;
    }

    public void setOrd(String ord) {
        this.ord = ord;
    }

    public String getOrd() {
        return ord;
    }

}

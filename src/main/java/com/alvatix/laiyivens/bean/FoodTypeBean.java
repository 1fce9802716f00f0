/*
 * Describes one food category: its id, name, two icon paths for the selected and unselected
 * states, and an order value, all as plain Strings.
 */
package com.alvatix.laiyivens.bean;

public class FoodTypeBean {

    /**
     * "foodtypeid":"1",//食物类型对应id
     * "foodtypename":"水果及制品",//食物类型名称
     * "checklogo":"/Uploads/Diet/dietrecord_type01(选中).png",//选中图标
     * "unchecklogo":"/Uploads/Diet/dietrecord_type01.png",//未选中图标
     *  "ord":"1"//排序
     */
    String foodtypeid;
    String foodtypename;
    /**
     * checklogo and unchecklogo hold paths like the samples above, which start with "/" and have
     * no host part.
     */
    String checklogo;
    String unchecklogo;
    /**
     * The order value is text, so a String comparison ranks "10" before "2".
     */
    String ord;

    public String getFoodtypeid() {
        return foodtypeid;
    }

    public void setFoodtypeid(String foodtypeid) {
        this.foodtypeid = foodtypeid;
    }

    public String getFoodtypename() {
        return foodtypename;
    }

    public void setFoodtypename(String foodtypename) {
        this.foodtypename = foodtypename;
    }

    public String getChecklogo() {
        return checklogo;
    }

    public void setChecklogo(String checklogo) {
        this.checklogo = checklogo;
    }

    public String getUnchecklogo() {
        return unchecklogo;
    }

    public void setUnchecklogo(String unchecklogo) {
        this.unchecklogo = unchecklogo;
    }

    public String getOrd() {
        return ord;
    }

    public void setOrd(String ord) {
        this.ord = ord;
    }
}

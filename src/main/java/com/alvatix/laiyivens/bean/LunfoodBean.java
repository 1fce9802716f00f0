/*
 * Holds one lunch food item as Strings: id, name, unit code and label, calories and count. All
 * fields except foodid carry an "l" prefix.
 */
package com.alvatix.laiyivens.bean;

public class LunfoodBean {
    //    "foodid":"1",//午餐食物id
//            "lfoodname":"红薯",//午餐食物名称
//            "lfoodunit":"1",//午餐食物单位
//            "lfoodunitname":"个",
//            "lfoodcal":"162.5",//一份卡路里
//            "lfoodnum":"2"//个数
    String foodid;
    /**
     * Each field lines up with one key of the sample above. This type and the breakfast and dinner
     * item types differ only in that prefix.
     */
    String lfoodname;
    String lfoodunit;
    String lfoodunitname;
    /**
     * A calorie value such as "162.5" and a count such as "2" are kept in separate fields. Nothing
     * here multiplies them into a total.
     */
    String lfoodcal;
    String lfoodnum;

    public String getFoodid() {
        return foodid;
    }

    public void setFoodid(String foodid) {
        this.foodid = foodid;
    }

    public String getLfoodname() {
        return lfoodname;
    }

    public void setLfoodname(String lfoodname) {
        this.lfoodname = lfoodname;
    }

    public String getLfoodunit() {
        return lfoodunit;
    }

    public void setLfoodunit(String lfoodunit) {
        this.lfoodunit = lfoodunit;
    }

    public String getLfoodunitname() {
        return lfoodunitname;
    }

    public void setLfoodunitname(String lfoodunitname) {
        this.lfoodunitname = lfoodunitname;
    }

    public String getLfoodcal() {
        return lfoodcal;
    }

    public void setLfoodcal(String lfoodcal) {
        this.lfoodcal = lfoodcal;
    }

    public String getLfoodnum() {
        return lfoodnum;
    }

    public void setLfoodnum(String lfoodnum) {
        this.lfoodnum = lfoodnum;
    }
}

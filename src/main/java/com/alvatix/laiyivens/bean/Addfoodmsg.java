/*
 * Carries one food entry of a record: id, name, unit code, unit label, calorie value and count.
 * Each is kept as a String, with no parsing or checks.
 */
package com.alvatix.laiyivens.bean;

public class Addfoodmsg {
    /**
     * "foodid":"1",//食物id
     * "afoodname":"红薯",//食物名称
     * "afoodunit":"1",//单位
     * "afoodunitname":"个",//单位名称
     * "afoodcal":"162.5",//卡路里
     * "afoodnum":"2"//数量
     */

    String foodid;
    /**
     * Each field lines up with one key of the sample above. All fields except foodid carry an "a"
     * prefix.
     */
    String afoodname;
    String afoodunit;
    String afoodunitname;
    /**
     * Numeric text such as "162.5" must be parsed by the caller before any arithmetic. A null or
     * malformed value is stored exactly as given.
     */
    String afoodcal;
    String afoodnum;

    public String getFoodid() {
        return foodid;
    }

    public void setFoodid(String foodid) {
        this.foodid = foodid;
    }

    public String getAfoodname() {
        return afoodname;
    }

    public void setAfoodname(String afoodname) {
        this.afoodname = afoodname;
    }

    public String getAfoodunit() {
        return afoodunit;
    }

    public void setAfoodunit(String afoodunit) {
        this.afoodunit = afoodunit;
    }

    public String getAfoodunitname() {
        return afoodunitname;
    }

    public void setAfoodunitname(String afoodunitname) {
        this.afoodunitname = afoodunitname;
    }

    public String getAfoodcal() {
        return afoodcal;
    }

    public void setAfoodcal(String afoodcal) {
        this.afoodcal = afoodcal;
    }

    public String getAfoodnum() {
        return afoodnum;
    }

    public void setAfoodnum(String afoodnum) {
        this.afoodnum = afoodnum;
    }
}

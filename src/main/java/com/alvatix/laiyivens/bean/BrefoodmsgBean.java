/*
 * Describes one breakfast food item with the same six values as Addfoodmsg, but its field names
 * carry a "b" prefix. The two are separate classes, so one cannot stand in for the other.
 */
package com.alvatix.laiyivens.bean;

public class BrefoodmsgBean {
    //    "foodid":"1",//早餐食物id
//            "bfoodname":"红薯",//早餐食物名称
//            "bfoodunit":"1",//早餐食物单位
//            "bfoodunitname":"个",//早餐食物单位名称
//            "bfoodcal":"162.5",卡路里
//            "bfoodnum":"1"//个数
    String foodid;
    /**
     * The "b"-prefixed names match the sample keys above. Renaming a field loses that match.
     */
    String bfoodname;
    String bfoodunit;
    String bfoodunitname;
    /**
     * Calorie and count stay as text, for example "162.5" and "1". Nothing here converts them,
     * validates them or rejects null.
     */
    String bfoodcal;
    String bfoodnum;

    public String getFoodid() {
        return foodid;
    }

    public void setFoodid(String foodid) {
        this.foodid = foodid;
    }

    public String getBfoodname() {
        return bfoodname;
    }

    public void setBfoodname(String bfoodname) {
        this.bfoodname = bfoodname;
    }

    public String getBfoodunit() {
        return bfoodunit;
    }

    public void setBfoodunit(String bfoodunit) {
        this.bfoodunit = bfoodunit;
    }

    public String getBfoodunitname() {
        return bfoodunitname;
    }

    public void setBfoodunitname(String bfoodunitname) {
        this.bfoodunitname = bfoodunitname;
    }

    public String getBfoodcal() {
        return bfoodcal;
    }

    public void setBfoodcal(String bfoodcal) {
        this.bfoodcal = bfoodcal;
    }

    public String getBfoodnum() {
        return bfoodnum;
    }

    public void setBfoodnum(String bfoodnum) {
        this.bfoodnum = bfoodnum;
    }
}

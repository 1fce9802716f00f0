/*
 * Holds one dinner food item: id, name, unit code, unit label, calories and count, all as Strings.
 * It mirrors BrefoodmsgBean and LunfoodBean except for the "d" prefix on five fields.
 */
package com.alvatix.laiyivens.bean;

public class DinfoodBean {
    //    "foodid":"1",//晚餐食物id
//            "dfoodname":"红薯",//晚餐食物名称
//            "dfoodunit":"1",//晚餐食物单位
//            "dfoodunitname":"个",
//            "dfoodcal":"162.5",//卡路里
//            "dfoodnum":"1"//个数
    String foodid;
    /**
     * Each field lines up with one key in the sample above, foodid included.
     */
    String dfoodname;
    String dfoodunit;
    String dfoodunitname;
    /**
     * Like dfoodnum, this field keeps the value as given, for example "162.5". A caller that needs
     * a number must parse it and handle null or bad text itself.
     */
    String dfoodcal;
    String dfoodnum;

    public String getFoodid() {
        return foodid;
    }

    public void setFoodid(String foodid) {
        this.foodid = foodid;
    }

    public String getDfoodname() {
        return dfoodname;
    }

    public void setDfoodname(String dfoodname) {
        this.dfoodname = dfoodname;
    }

    public String getDfoodunit() {
        return dfoodunit;
    }

    public void setDfoodunit(String dfoodunit) {
        this.dfoodunit = dfoodunit;
    }

    public String getDfoodunitname() {
        return dfoodunitname;
    }

    public void setDfoodunitname(String dfoodunitname) {
        this.dfoodunitname = dfoodunitname;
    }

    public String getDfoodcal() {
        return dfoodcal;
    }

    public void setDfoodcal(String dfoodcal) {
        this.dfoodcal = dfoodcal;
    }

    public String getDfoodnum() {
        return dfoodnum;
    }

    public void setDfoodnum(String dfoodnum) {
        this.dfoodnum = dfoodnum;
    }
}

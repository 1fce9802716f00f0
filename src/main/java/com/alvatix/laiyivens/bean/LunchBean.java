/*
 * Holds one lunch record's id, calorie total and creation time plus its LunfoodBean items. It
 * matches BreakfastBean and DinnerBean field for field, except for the list's name and element
 * type.
 */
package com.alvatix.laiyivens.bean;

import java.util.ArrayList;

public class LunchBean {
    //    "dietrecid":"96",//饮食id
//            "sumcalories":"678",//总热量
//            "createtime":"",//创建时间
//            "lunfoodmsg":[//午餐食物信息
    String dietrecid;
    String sumcalories;
    String createtime;
    /**
     * Starts out null. The getter returns the stored reference, so a caller that adds items
     * changes this bean's list directly.
     */
    ArrayList<LunfoodBean> lunfoodmsg;

    public String getDietrecid() {
        return dietrecid;
    }

    public void setDietrecid(String dietrecid) {
        this.dietrecid = dietrecid;
    }

    public String getSumcalories() {
        return sumcalories;
    }

    public void setSumcalories(String sumcalories) {
        this.sumcalories = sumcalories;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public ArrayList<LunfoodBean> getLunfoodmsg() {
        return lunfoodmsg;
    }

    public void setLunfoodmsg(ArrayList<LunfoodBean> lunfoodmsg) {
        this.lunfoodmsg = lunfoodmsg;
    }
}

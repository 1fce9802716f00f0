/*
 * Gathers a dinner record's id, running calorie total and creation time together with its
 * DinfoodBean items. Each accessor just reads or writes one field.
 */
package com.alvatix.laiyivens.bean;

import java.util.ArrayList;

public class DinnerBean {
//    "dietrecid":"96",//饮食id
//            "sumcalories":"545",//当前总卡路里
//            "createtime":"",//创建时间
//            "dinfoodmsg":[//晚餐食物信息

    String dietrecid;
    /**
     * Kept as text such as "545". No code here sums the item calories, so this total can disagree
     * with the list when the two are set separately.
     */
    String sumcalories;
    String createtime;
    /**
     * Null until set. The getter and setter pass the same list reference.
     */
    ArrayList<DinfoodBean> dinfoodmsg;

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

    public ArrayList<DinfoodBean> getDinfoodmsg() {
        return dinfoodmsg;
    }

    public void setDinfoodmsg(ArrayList<DinfoodBean> dinfoodmsg) {
        this.dinfoodmsg = dinfoodmsg;
    }
}

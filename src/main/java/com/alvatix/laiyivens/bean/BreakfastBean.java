/*
 * Groups one breakfast record's id, calorie total and creation time with its list of
 * BrefoodmsgBean items. Plain getters and setters pass every value through unchanged.
 */
package com.alvatix.laiyivens.bean;

import java.util.ArrayList;

public class BreakfastBean {
    String dietrecid;
    String sumcalories;
    String createtime;
    /**
     * Starts out null. The setter keeps the caller's list reference and the getter returns it, so
     * both sides share one list.
     */
    ArrayList<BrefoodmsgBean> brefoodmsg;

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

    public ArrayList<BrefoodmsgBean> getBrefoodmsg() {
        return brefoodmsg;
    }

    public void setBrefoodmsg(ArrayList<BrefoodmsgBean> brefoodmsg) {
        this.brefoodmsg = brefoodmsg;
    }
}

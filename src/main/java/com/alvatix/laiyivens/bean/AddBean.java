/*
 * Holds one diet record: its id, calorie total and creation time as text, plus a list of
 * Addfoodmsg entries.
 */
package com.alvatix.laiyivens.bean;

import java.util.ArrayList;

public class AddBean {
    String dietrecid;
    String sumcalories;
    String createtime;
    /**
     * Stays null until setAddfoodmsg is called. The setter stores the caller's list reference and
     * the getter returns that same list, so edits made through either side change the bean.
     */
    ArrayList<Addfoodmsg> addfoodmsg;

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

    public ArrayList<Addfoodmsg> getAddfoodmsg() {
        return addfoodmsg;
    }

    public void setAddfoodmsg(ArrayList<Addfoodmsg> addfoodmsg) {
        this.addfoodmsg = addfoodmsg;
    }
}

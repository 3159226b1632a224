/*
 * Holds one parsed reply made of a success flag, an action code and a list of gdateType2 rows; ret
 * is a boxed Boolean, so it stays null when the key is absent, and act stays 0.
 */
package com.rentelix.net.receiveJson;

import java.util.List;

/**
 * Desc:项目表全部参数返回
 */

public class GetJson3 {
    private Boolean ret;
    private int act;
    private List<gdateType2> data;

    public Boolean getRet() {
        return ret;
    }

    public void setRet(Boolean ret) {
        this.ret = ret;
    }

    public int getAct() {
        return act;
    }

    public void setAct(int act) {
        this.act = act;
    }

    public List<gdateType2> getData() {
        return data;
    }

    public void setData(List<gdateType2> data) {
        this.data = data;
    }
}

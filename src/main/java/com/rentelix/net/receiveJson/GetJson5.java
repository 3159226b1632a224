/*
 * Holds one parsed reply whose data is a list of gdateType4 entries; any key missing from the
 * input leaves its field at null, or at 0 for act.
 */
package com.rentelix.net.receiveJson;

import java.util.List;

/**
 * 返回传感器状态
 */
public class GetJson5 {
    private Boolean ret;
    private int act;
    private List<gdateType4> data;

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

    public List<gdateType4> getData() {
        return data;
    }

    public void setData(List<gdateType4> data) {
        this.data = data;
    }
}

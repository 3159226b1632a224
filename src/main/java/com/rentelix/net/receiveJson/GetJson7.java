/*
 * Holds one parsed reply whose data lists gdateType5 entries, each a mac and sig pair; ret may be
 * null and act defaults to 0 when absent.
 */
package com.rentelix.net.receiveJson;

import java.util.List;

/**
 * 返回机房核心机状态接收的Json
 */
public class GetJson7 {
    private Boolean ret;
    private int act;
    private List<gdateType5> data;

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

    public List<gdateType5> getData() {
        return data;
    }

    public void setData(List<gdateType5> data) {
        this.data = data;
    }
}

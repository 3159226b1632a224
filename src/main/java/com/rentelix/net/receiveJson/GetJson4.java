/*
 * Holds one parsed reply made of ret, act and a list of gdateType3 entries, with the same defaults
 * as the other replies: ret null and data null when those keys are missing.
 */
package com.rentelix.net.receiveJson;

import java.util.List;

/**
 * 返回电器状态解析
 */
public class GetJson4 {
    private Boolean ret;
    private int act;
    /**
     * The fully qualified name points into this same package, so it is the same type a plain
     * reference to gdateType3 would give.
     */
    private List<com.rentelix.net.receiveJson.gdateType3> data;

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

    public List<com.rentelix.net.receiveJson.gdateType3> getData() {
        return data;
    }

    public void setData(List<com.rentelix.net.receiveJson.gdateType3> data) {
        this.data = data;
    }
}

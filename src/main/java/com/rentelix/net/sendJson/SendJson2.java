/*
 * Request bean for adding or modifying a single table row: act selects the operation and data
 * holds the rows, which Update_tableRow always fills with one entry.
 */
package com.rentelix.net.sendJson;

import java.util.List;

/**
 * Desc:
 * 单个表增加或修改
 */
public class SendJson2 {
    private int act;//增加或更新单个表格
    private List<dateType1> data;

    public int getAct() {
        return act;
    }

    public void setAct(int act) {
        this.act = act;
    }

    public List<dateType1> getData() {
        return data;
    }

    public void setData(List<dateType1> data) {
        this.data = data;
    }
}

/*
 * Holds one parsed reply carrying ret, act and a users array; a missing users key leaves the array
 * null rather than empty.
 */
package com.rentelix.net.receiveJson;

/**
 * 返回门锁用户
 */
public class GetJson6 {
    private Boolean ret;
    private int act;
    /**
     * This is a plain array rather than a List, so callers check its length instead of calling
     * size().
     */
    private String[] users;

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

    public String[] getUsers() {
        return users;
    }

    public void setUsers(String[] users) {
        this.users = users;
    }
}

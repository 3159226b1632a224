/*
 * Bundles a result flag T and an error text errStr with a list of Users records, which is null
 * until setUsers is called.
 */
package com.garvatia.naturegas.bean;

import java.util.List;

public class UserLogin {
    private boolean T;
    private String errStr;
    private List<Users> Users;

    public boolean isT() {
        return T;
    }

    public void setT(boolean t) {
        T = t;
    }

    public String getErrStr() {
        return errStr;
    }

    public void setErrStr(String errStr) {
        this.errStr = errStr;
    }

    public List<Users> getUsers() {
        return Users;
    }

    public void setUsers(List<Users> users) {
        Users = users;
    }
}

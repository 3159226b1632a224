/*
 * Plain holder for a message string and an integer request code, both set in the constructor and
 * changeable through setters.
 */
package com.garvatia.event;

public class EventTakeMacSuccess {

    private String mMessageStr;

    private int requestCode;

    public EventTakeMacSuccess(String message
            , int requestCode) {
        this.mMessageStr = message;
        this.requestCode = requestCode;
    }

    public String getmMessageStr() {
        return mMessageStr;
    }

    public void setmMessageStr(String mMessageStr) {
        this.mMessageStr = mMessageStr;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}

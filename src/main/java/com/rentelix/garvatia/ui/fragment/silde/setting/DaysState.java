/*
 * Pairs a day label with its selected flag, set directly or through the two-argument constructor.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

public class DaysState {

    public DaysState() {

    }

    public DaysState(String strDay , boolean isSelected) {
        this.strDay = strDay;
        this.isSelected = isSelected;
    }

    public String strDay;
    public boolean isSelected;

}

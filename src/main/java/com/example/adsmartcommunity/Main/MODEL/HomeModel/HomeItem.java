/*
 * Holds a display name and an int icon value for one item; the two-argument constructor sets both,
 * and the no-argument one leaves name null and aIcon 0.
 */
package com.example.adsmartcommunity.Main.MODEL.HomeModel;

public class HomeItem {

    // 默认info应用名称
    private String name;
    // 默认info应用logo
    private int aIcon;

    public HomeItem(){}

    public HomeItem(String name, int aIcon){
        this.name = name;
        this.aIcon = aIcon;
    }

    public String getName() {
        return name;
    }

    public int getaIcon() {
        return aIcon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setaIcon(int aIcon) {
        this.aIcon = aIcon;
    }
}

/*
 * Holds a name, an int icon value and a type string for one entry, with no validation; the
 * three-argument constructor sets them all, and the no-argument one leaves the strings null and
 * aIcon 0.
 */
package com.example.adsmartcommunity.Main.MODEL.MineModel;

public class MeModel {

    // 默认info应用名称
    private String name;
    // 默认info应用logo
    private int aIcon;
    /**
     * Free-form string stored as given and changed only through setType.
     */
    private String type;

    public MeModel(){}

    public MeModel(String name, int aIcon, String type){
        this.name = name;
        this.aIcon = aIcon;
        this.type = type;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

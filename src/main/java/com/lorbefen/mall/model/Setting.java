package com.lorbefen.mall.model;

import java.io.Serializable;

/**
 * One row of the settings list: its label and its icon drawable.
 */
public class Setting implements Serializable {
    private String name;
    private int icon_res_id;

    public Setting(String name, int icon_res_id) {
        this.name = name;
        this.icon_res_id = icon_res_id;
    }

    public String getName() {
        return name;
    }

    public int getIcon_res_id() {
        return icon_res_id;
    }
}

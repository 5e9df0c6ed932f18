package com.brilelia.lib.business.delivery;

import java.io.Serializable;

/**
 * One region (province, city, area or town): its code and name.
 */
public class MKRegionListItem implements Serializable {
    private int id;
    private String code;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

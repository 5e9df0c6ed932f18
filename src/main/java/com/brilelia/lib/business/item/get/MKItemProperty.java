package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * A shown item attribute. Codes: IC_APP_P_ITEM_000001 brand, IC_APP_P_ITEM_000002 source area,
 * IC_APP_P_ITEM_000003 shipping.
 */
public class MKItemProperty implements Serializable {
    private String code;
    private String name;
    private String value;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

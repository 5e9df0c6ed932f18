package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * A per-user business flag of an item: IC_SYS_P_BIZ_000001 = "1" when it is in the favourites.
 */
public class MKItemBizProperty implements Serializable {
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Serializable wrapper that holds a single MKItem, null until setItem is called.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

public class MKItemData implements Serializable {

    private MKItem item;

    public MKItem getItem() {
        return item;
    }

    public void setItem(MKItem item) {
        this.item = item;
    }
}

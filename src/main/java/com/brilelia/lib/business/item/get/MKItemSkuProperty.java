package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * A property value (e.g. a colour) an SKU can be chosen by. selected is local selection state.
 */
public class MKItemSkuProperty implements Serializable {
    private String name;
    private String value;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

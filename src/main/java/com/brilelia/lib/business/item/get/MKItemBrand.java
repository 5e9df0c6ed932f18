/*
 * Holds an item's brand as read from JSON: its id, name and logo URL, all read-only strings.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

public class MKItemBrand implements Serializable {
    private String id;
    private String name;
    private String logo_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo_url() {
        return logo_url;
    }
}

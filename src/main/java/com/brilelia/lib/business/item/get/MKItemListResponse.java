package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

/**
 * One page of an item list (also the user's collection list); total_count counts all pages.
 */
public class MKItemListResponse extends MKBaseResponse {
    private MKItemList data;
    @Override
    public MKItemList getData() {
        return data;
    }

    public class MKItemList implements Serializable {
        private MKItem[] item_list;
        private int total_count;
        public MKItem[] getItem_list() {
            return item_list;
        }
        public int getTotal_count() {
            return total_count;
        }
    }
}

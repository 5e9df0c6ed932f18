package com.brilelia.lib.business.delivery;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKRegionListResponse extends MKBaseResponse {
    private MKRegionList data;
    @Override
    public MKRegionList getData() {
        return data;
    }

    /**
     * The sub-regions of one region code; region_list may be null when it has none.
     */
    public class MKRegionList implements Serializable {
        private MKRegionListItem[] region_list;
        private int total_count;
        public MKRegionListItem[] getRegion_list() {
            return region_list;
        }
        public int getTotal_count() {
            return total_count;
        }
    }
}

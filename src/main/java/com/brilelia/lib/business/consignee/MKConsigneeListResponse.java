/*
 * Reads the consignee-list answer; getData narrows the envelope data to the holder of the user's
 * consignee array.
 */
package com.brilelia.lib.business.consignee;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKConsigneeListResponse extends MKBaseResponse {
    private MKConsigneeList data;
    @Override
    public MKConsigneeList getData() {
        return data;
    }

    public class MKConsigneeList implements Serializable {
        /**
         * Stays null when the JSON has no consignee_list key.
         */
        private MKConsignee[] consignee_list;
        public MKConsignee[] getConsignee_list() {
            return consignee_list;
        }
    }
}

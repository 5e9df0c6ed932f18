/*
 * Reads the answer to adding a consignee; getData narrows the envelope's data to the holder of the
 * new uid.
 */
package com.brilelia.lib.business.consignee;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKAddConsigneeResponse extends MKBaseResponse {
    /**
     * Stays null when the answer carries no data key.
     */
    private MKAddConsigneeData data;
    @Override
    public MKAddConsigneeData getData() {
        return data;
    }

    /**
     * The uid the server gave the new consignee.
     */
    public class MKAddConsigneeData implements Serializable {
        private String consignee_uid;
        public String getConsignee_uid() {
            return consignee_uid;
        }
    }
}

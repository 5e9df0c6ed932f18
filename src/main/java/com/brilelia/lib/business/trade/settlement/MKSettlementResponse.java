/*
 * Reads the settlement answer; getData narrows the envelope data to a holder whose settlement_info
 * field carries the MKSettlement.
 */
package com.brilelia.lib.business.trade.settlement;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKSettlementResponse extends MKBaseResponse {
    private MKSettlementData data;
    @Override
    public MKSettlementData getData() {
        return data;
    }

    public class MKSettlementData implements Serializable {
        /**
         * Null when the answer has no settlement_info key.
         */
        private MKSettlement settlement_info;
        public MKSettlement getSettlement_info() {
            return settlement_info;
        }
    }
}

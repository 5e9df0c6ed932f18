package com.brilelia.lib.business.order.statistic;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Here "data" is the statistic object itself.
 */
public class MKOrderStatisticResponse extends MKBaseResponse {
    private MKOrderStatistic data;
    @Override
    public MKOrderStatistic getData() {
        return data;
    }
}

/*
 * Reads the item-detail answer; getData narrows the envelope data to MKItemData.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKItemResponse extends MKBaseResponse {
    private MKItemData data;
    @Override
    public MKItemData getData() {
        return data;
    }
}

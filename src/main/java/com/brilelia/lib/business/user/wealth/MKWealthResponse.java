/*
 * Reads the wealth-account answer; getData narrows the envelope data to a holder of the user's
 * MKWealth account array.
 */
package com.brilelia.lib.business.user.wealth;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKWealthResponse extends MKBaseResponse {
    private MKWealthList data;
    @Override
    public MKWealthList getData() {
        return data;
    }

    public class MKWealthList implements Serializable {
        /**
         * Stays null when the JSON has no wealth_account_list key.
         */
        private MKWealth[] wealth_account_list;
        public MKWealth[] getWealth_account_list() {
            return wealth_account_list;
        }
    }
}

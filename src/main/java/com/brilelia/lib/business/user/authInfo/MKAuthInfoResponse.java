/*
 * Reads the real-name certification answer; getData narrows the envelope data to a holder of the
 * user's MKAuthInfo.
 */
package com.brilelia.lib.business.user.authInfo;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKAuthInfoResponse extends MKBaseResponse {
    /**
     * Null when the envelope carries no data, so check it before calling getAuth_info.
     */
    private MKAuthInfoData data;
    @Override
    public MKAuthInfoData getData() {
        return data;
    }

    /**
     * auth_info is null while the user has no certification.
     */
    public class MKAuthInfoData implements Serializable {
        private MKAuthInfo auth_info;
        public MKAuthInfo getAuth_info() {
            return auth_info;
        }
    }
}

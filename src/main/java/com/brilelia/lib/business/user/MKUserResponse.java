package com.brilelia.lib.business.user;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

/**
 * Answer of login, OpenID login, register, password reset and bind: the session tokens.
 */
public class MKUserResponse extends MKBaseResponse {
    private MKUserToken data;
    @Override
    public MKUserToken getData() {
        return data;
    }

    public class MKUserToken implements Serializable {
        private String access_token;
        private String refresh_token;
        /**
         * 1 when the account is bound; any other value sends a platform login to BindActivity.
         */
        private int bind_mark;
        public String getAccess_token() {
            return access_token;
        }
        public String getRefresh_token() {
            return refresh_token;
        }
        public int getBind_mark() {
            return bind_mark;
        }
    }
}

/*
 * Reads the user-info answer in two levels: getData yields a holder whose user field carries the
 * id and user name.
 */
package com.brilelia.lib.business.user.userInfo;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKUserInfoResponse extends MKBaseResponse {
    private MKUserInfo data;
    @Override
    public MKUserInfo getData() {
        return data;
    }

    public class MKUserInfo implements Serializable {
        private MKUser user;
        public MKUser getUser() {
            return user;
        }
    }

    public class MKUser implements Serializable {
        /**
         * Primitive long, so an answer without id reads as 0.
         */
        private long id;
        private String user_name;
        public long getId() {
            return id;
        }
        public String getUser_name() {
            return user_name;
        }
    }
}

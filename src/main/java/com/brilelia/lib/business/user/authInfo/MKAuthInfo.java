package com.brilelia.lib.business.user.authInfo;

import java.io.Serializable;

/**
 * Real-name certification of a user. The image fields hold the URLs of the uploaded ID card sides;
 * a side that was not uploaded stays null.
 */
public class MKAuthInfo implements Serializable {
    private String real_name;
    private String idcard_no;
    private String idcard_front_img;
    private String idcard_reverse_img;

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getIdcard_no() {
        return idcard_no;
    }

    public void setIdcard_no(String idcard_no) {
        this.idcard_no = idcard_no;
    }

    public void setIdcard_front_img(String idcard_front_img) {
        this.idcard_front_img = idcard_front_img;
    }

    public void setIdcard_reverse_img(String idcard_reverse_img) {
        this.idcard_reverse_img = idcard_reverse_img;
    }
}

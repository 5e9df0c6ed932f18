package com.brilelia.lib.business.base;

/**
 * The server's envelope: {"code": ..., "msg": ..., "data": ...}. Each response type declares its
 * own data field and overrides getData with its type.
 */
public class MKBaseResponse extends MKBaseObject {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return null;
    }
}

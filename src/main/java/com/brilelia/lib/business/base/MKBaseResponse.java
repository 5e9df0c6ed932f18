package com.brilelia.lib.business.base;

/**
 * The server's envelope: {"code": ..., "msg": ..., "data": ...}. Each response type whose data is
 * read declares its own data field and overrides getData with its type.
 */
public class MKBaseResponse extends MKBaseObject {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return null;
    }
}

package com.lorbefen.mall.model;

import com.lorbefen.mall.utils.JSONModel;

import java.io.Serializable;

/**
 * The version document on the CDN (data/version.json): the newest version's name and code, the
 * APK address and the release notes.
 */
public class Version extends JSONModel implements Serializable {
    private String version_name;
    private int version_code;
    private String url;
    private String content;

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

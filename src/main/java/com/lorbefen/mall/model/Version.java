package com.lorbefen.mall.model;

import com.lorbefen.mall.utils.JSONModel;

import java.io.Serializable;

/**
 * The version document on the CDN (data/version.json): the newest version's name, the APK address
 * and the release notes.
 */
public class Version extends JSONModel implements Serializable {
    private String version_name;
    private String url;
    private String content;

    public String getVersion_name() {
        return version_name;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}

/*
 * Holds one delivery address of the user as a plain mutable bean. Gson fills its fields from JSON
 * keys equal to the field names, and the setters let a caller build or edit an address field by
 * field. No setter checks its value, so any pairing of codes and names, such as a city_code
 * outside its province, is kept exactly as given. Being Serializable, the whole address, default
 * flag included, can be written as one object stream.
 */
package com.brilelia.lib.business.consignee;

import java.io.Serializable;

/**
 * A delivery address of the user. The *_code fields are region codes ("0" when a level is unknown),
 * province/city/area/town the matching names; area and town may be empty.
 */
public class MKConsignee implements Serializable {
    /**
     * Stays null on a new object until setConsignee_uid is called or JSON supplies it.
     */
    private String consignee_uid;
    private String consignee;
    private String mobile;
    private String country_code;
    private String province_code;
    private String city_code;
    private String area_code;
    private String town_code;
    private String province;
    private String city;
    private String area;
    private String town;
    private String address;
    /**
     * A primitive boolean, so a JSON answer without is_default leaves it false; the getter keeps
     * the name getIs_default rather than isIs_default.
     */
    private boolean is_default;

    public String getConsignee_uid() {
        return consignee_uid;
    }

    public void setConsignee_uid(String consignee_uid) {
        this.consignee_uid = consignee_uid;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getTown_code() {
        return town_code;
    }

    public void setTown_code(String town_code) {
        this.town_code = town_code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }
}

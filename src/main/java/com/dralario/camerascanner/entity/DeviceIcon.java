/*
 * Plain bean of four string properties that pairs a sub-company with an icon URL and a containWord
 * value. Unlike DeviceInfo, it is neither Serializable nor mapped to a table, and every field
 * starts null.
 */
package com.dralario.camerascanner.entity;

public class DeviceIcon {
    private String subCompany ;
    private String subCompanyCn ;
    private String iconUrl ;
    private String containWord ;

    public String getSubCompany() {
        return subCompany;
    }

    public void setSubCompany(String subCompany) {
        this.subCompany = subCompany;
    }

    public String getSubCompanyCn() {
        return subCompanyCn;
    }

    public void setSubCompanyCn(String subCompanyCn) {
        this.subCompanyCn = subCompanyCn;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getContainWord() {
        return containWord;
    }

    public void setContainWord(String containWord) {
        this.containWord = containWord;
    }
}

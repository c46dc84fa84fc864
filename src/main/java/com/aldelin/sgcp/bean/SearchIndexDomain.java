/*
 * Has only getters, so every field is filled when the server response is read into it. The set of
 * fields that hold values depends on the kind of hit, so a reader should check docBizType before
 * trusting a field. Most fields are strings and are null when the hit does not carry them.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * One hit of the global search (GridPage rows of the search_* actions). docBizType tells what it
 * is: populations, houseinfo, issues, serviceRecords or peopleLog; dataId is the record's id.
 */
public class SearchIndexDomain implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Compared as text with the kinds listed above, so case and spelling must match exactly what
     * the server sends.
     */
    private String docBizType;
    /**
     * Id of the matching record, used to open its details; it is not an id of the hit itself.
     */
    private String dataId;
    private String type;
    private String dataName;
    private String gender;
    private String idCardNo;
    private String currentAddress;
    private String address;
    /**
     * An int rather than a String, so a hit that carries no value reads 0 here, never null.
     */
    private int isRentalHouse;
    /**
     * The name is used as it stands, since it must match the response's key.
     */
    private String properTypersonMobile;
    private String properTypersonTel;
    private String subject;
    private String occurLocation;
    private String mainCharacters;
    private String title;
    /**
     * A single text of names for a service-record hit; there is no list of objects.
     */
    private String serviceObjects;
    private String occurPlace;

    public String getDocBizType() {
        return docBizType;
    }

    public String getDataId() {
        return dataId;
    }

    public String getType() {
        return type;
    }

    public String getDataName() {
        return dataName;
    }

    public String getGender() {
        return gender;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public String getAddress() {
        return address;
    }

    public int getIsRentalHouse() {
        return isRentalHouse;
    }

    public String getProperTypersonMobile() {
        return properTypersonMobile;
    }

    public String getProperTypersonTel() {
        return properTypersonTel;
    }

    public String getSubject() {
        return subject;
    }

    public String getOccurLocation() {
        return occurLocation;
    }

    public String getMainCharacters() {
        return mainCharacters;
    }

    public String getTitle() {
        return title;
    }

    public String getServiceObjects() {
        return serviceObjects;
    }

    public String getOccurPlace() {
        return occurPlace;
    }
}

/*
 * A small dictionary entry with an id, name, display name, type id, display order and internal id;
 * two setters return the object so calls can chain.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * 属性字典
 */
public class PropertyDictSimple implements Serializable {
    private int displaySeq = 0;
    /**
     * Starts at -1 while displaySeq starts at 0, so an unset internal id reads -1.
     */
    private int internalId = -1;
    private String domainId;
    private String displayName;
    private String id;
    private String name;

    public PropertyDictSimple() {
    }

    public PropertyDictSimple(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /**
     * The typeId property reads and writes the domainId field.
     */
    public String getTypeId() {
        return domainId;
    }

    public void setTypeId(String typeId) {
        this.domainId = typeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PropertyDictSimple setDisplayName(String name) {
        this.displayName = name;
        return this;
    }

    public int getDisplaySeq() {
        return displaySeq;
    }

    public void setDisplaySeq(int displaySeq) {
        this.displaySeq = displaySeq;
    }

    public int getInternalId() {
        return internalId;
    }

    public PropertyDictSimple setInternalId(int internalId) {
        this.internalId = internalId;
        return this;
    }

    /**
     * The hash depends only on id; String.valueOf turns a null id into the text "null", so every
     * null-id entry shares one hash instead of throwing.
     */
    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }
}

/*
 * Serializable holder for an Integer id and a String name, where matching is decided by id alone.
 */
package com.aldelin.lib.util.entity;

import java.io.Serializable;

public class IDNamePair implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private Integer id;

    public IDNamePair(int objectId, String objectName) {
        setId(objectId);
        setName(objectName);
    }

    public IDNamePair() {
    }

    /**
     * Two pairs match only when both ids are non-null, nonzero and equal; names are ignored. For
     * example, ids 5 and 5 match, while ids 0 and 0 match only if both are the same instance.
     */
    public boolean equals(IDNamePair obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof IDNamePair))
            return false;
        // The class check passes if either object's class is assignable from the other's.
        if (!getClass().isAssignableFrom(obj.getClass()) && !obj.getClass().isAssignableFrom(getClass())) {
            return false;
        }
        if (obj.getId() == null || getId() == null || obj.getId() == 0 || getId() == 0) {
            return false;
        }
        return obj.getId().intValue() == getId().intValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

}

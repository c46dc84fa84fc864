/*
 * Describes one object linked to an issue: a type key, name, id, relation type and a reference
 * back to the IssueNew it belongs to. Identity rests on typeKey and id alone, so equals and
 * hashCode ignore name, relateType and issue. Two such objects can therefore be matched in
 * hash-based sets or maps even when their other fields differ. Both methods handle the pair in the
 * same way, so equal objects always get equal hash codes.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 求助关联对象
 */
public class IssueRelateObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private String typeKey;
    private String name;
    private String id;
    private String relateType;
    private IssueNew issue;

    public String getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public String getName() {
        return name;
    }

    public String getRelateType() {
        return relateType;
    }

    public void setRelateType(String relateType) {
        this.relateType = relateType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // Seeding with the class hash matches equals, which requires exactly the same class. The
        // id is mixed in only when typeKey is non-null, because equals never looks at id when both
        // typeKeys are null.
        int result = this.getClass().hashCode();
        if (typeKey != null) {
            result = result * 31 + typeKey.hashCode();
            if (id != null) {
                result = result * 31 + id.hashCode();
            }
        }

        return result;
    }

    /**
     * @return the issue
     */
    public IssueNew getIssue() {
        return issue;
    }

    /**
     * @param issue the issue to set
     */
    public void setIssue(IssueNew issue) {
        this.issue = issue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || !obj.getClass().equals(this.getClass())) {
            return false;
        } else {
            IssueRelateObject irlObj = (IssueRelateObject) obj;
            if (this.getTypeKey() != null) {
                if (irlObj.getTypeKey() == null || !this.getTypeKey().equals(irlObj.getTypeKey())) {
                    return false;
                } else {
                    if (this.getId() != null) {
                        return irlObj.getId() != null && this.getId().equals(irlObj.getId());
                    } else {
                        return irlObj.getId() == null;
                    }
                }
            } else {
                // When this side's typeKey is null, any other object whose typeKey is also null is
                // equal, whatever their ids.
                return irlObj.getTypeKey() == null;
            }
        }
    }
}

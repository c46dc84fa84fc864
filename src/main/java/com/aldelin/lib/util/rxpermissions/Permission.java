/*
 * Holds the result of one permission request: the permission name, whether it was granted, and
 * whether a rationale should be shown. The fields are final and set only through the constructors,
 * and equals, hashCode and toString all use the same three fields.
 */
package com.aldelin.lib.util.rxpermissions;

/**
 * @category 权限封装对象
 */
public class Permission {

    /**
     * 权限名称
     */
    public final String name;

    /**
     * 同意情况
     */
    public final boolean granted;

    /**
     * 是否应显示权限申请说明
     */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted) {
        // When no rationale flag is given, it defaults to false.
        this(name, granted, false);
    }

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance never equals a Permission.
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;

        if (granted != that.granted) return false;
        if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale)
            return false;
        // Dereferences name, so a Permission with a null name throws a NullPointerException here
        // and in hashCode.
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // For a name hash h with granted true and rationale false, the result is (31h + 1) * 31,
        // which is 961h + 31.
        int result = name.hashCode();
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
                '}';
    }
}

package com.aldelin.sgcp.util;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 是使用的FragmentManager来管理Fragment。 通过Fragment事务来管理Fragment的。
 */
public class ActivityUtils {

    /**
     * Add Fragment to activity
     *
     * @param fragmentManager - {@link FragmentManager}
     * @param fragment        - {@link Fragment}
     * @param frameID         - ID of container
     */
    public static void addFragmentToActivity(@Nullable FragmentManager fragmentManager, @Nullable Fragment fragment, int frameID) {
        // Fails fast with a readable message before any transaction is opened.
        checkNotNull(fragmentManager, fragment);
        // commit() only schedules the change; the fragment is not attached yet when this returns.
        fragmentManager.beginTransaction().add(frameID, fragment).commit();
    }

    /**
     * Switch loaded fragment to a new one
     *
     * @param fragmentManager - {@link FragmentManager}
     * @param fragment        - New fragment
     * @param frameID         - ID of container
     */
    public static void switchFragment(@Nullable FragmentManager fragmentManager, @Nullable Fragment fragment, int frameID) {
        checkNotNull(fragmentManager, fragment);
        // replace plus addToBackStack lets Back restore the previous fragment. Every entry shares
        // the name "BackStack", so that name cannot tell entries apart.
        fragmentManager.beginTransaction().replace(frameID, fragment).addToBackStack("BackStack").commit();
    }

    public static void checkNotNull(@Nullable FragmentManager fragmentManager, @Nullable Fragment fragment) {
        // Despite the @Nullable annotations, null for either argument is rejected here.
        if (fragmentManager == null || fragment == null) throw new NullPointerException("FragmentManager或fragment可能为空");
    }
}

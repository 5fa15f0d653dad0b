/*
 * Adds a fragment to a container in one transaction and commits it even after the activity state
 * is saved, in which case the add can be lost on restore. Null arguments throw
 * NullPointerException.
 */
package com.zenrimex.conf.jccomponent.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public final class FragmentHelper {

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerViewId) {
        Preconditions.requireNonNull(fragmentManager);
        Preconditions.requireNonNull(fragment);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerViewId, fragment);
        transaction.commitAllowingStateLoss();
    }

}

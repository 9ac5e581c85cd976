/*
 * Callbacks that add, replace, change or remove fragments, each fragment named by a tag string.
 */
package com.taltarix.app.listeners;

import android.support.v4.app.Fragment;

public interface OnFragmentChangeListener {
    void onFragmentChange(Fragment fragment, boolean addToBackStack,String TAG);

    void onAddFragment(Fragment fragment,String TAG);

    void onFragmentReplace(Fragment fragment,String TAG);

    void onRemoveFragment();
}
